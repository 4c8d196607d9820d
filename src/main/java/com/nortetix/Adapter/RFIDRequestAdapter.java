/*
 * Lists requests in a RecyclerView, each row showing an order ID, a date converted by
 * Utils.localDate and a count. Paging uses a footer scheme: addLoadingFooter appends a placeholder
 * RFIDRequest to the caller's list and sets isLoadingAdded, getItemViewType then reports the last
 * position as LOADING, and removeLoadingFooter takes the placeholder off again. Rows only display
 * data; no click handling is set.
 */
package com.nortetix.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.Class.RFIDRequest;
import com.nortetix.R;
import com.nortetix.Utils.Utils;

import java.util.ArrayList;

public class RFIDRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the constructor with the caller's list, so adding or removing the footer changes
     * that list too.
     */
    private ArrayList<RFIDRequest> rfidRequestList = new ArrayList<>();
    private Context context;
    private boolean isLoadingAdded = false;

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    public RFIDRequestAdapter(Context context, ArrayList<RFIDRequest> rfidRequestList) {
        this.context = context;
        this.rfidRequestList = rfidRequestList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM: {
                viewHolder = getViewHolder(parent, inflater);
                break;
            }
            case LOADING: {
                viewHolder = new LoadingViewHolder(inflater.inflate(R.layout.layout_progress, parent, false));
                break;
            }
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        return new RFIDRequestViewHolder(inflater.inflate(R.layout.layout_rfid_request, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, int position) {
        // Also runs for the footer row, which the placeholder entry makes safe.
        final RFIDRequest rfidRequest = rfidRequestList.get(position);

        switch (getItemViewType(position)) {
            case ITEM: {
                RFIDRequestViewHolder holder = (RFIDRequestViewHolder) holders;
                holder.textViewOrderId.setText(rfidRequest.orderId);
                holder.textViewDate.setText(Utils.localDate(rfidRequest.dateTime));
                // The count is turned into text by concatenation because setText with a plain int
                // would be read as a string resource ID.
                holder.textViewCount.setText(rfidRequest.count+"");
                break;
            }

            case LOADING: {
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return rfidRequestList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: three requests plus the footer make four entries, so position 3 is LOADING
        // while the flag is set.
        return (position == rfidRequestList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /**
     * Adds the placeholder and reports only that one insertion.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        rfidRequestList.add(new RFIDRequest());
        notifyItemInserted(rfidRequestList.size() - 1);
    }

    /**
     * Expects the last entry to be the footer from addLoadingFooter; on an empty list get throws.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        int position = rfidRequestList.size() - 1;
        RFIDRequest rfidRequest = rfidRequestList.get(position);
        if (rfidRequest != null) {
            rfidRequestList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public class RFIDRequestViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private TextView textViewOrderId;
        private TextView textViewDate;
        private TextView textViewCount;

        public RFIDRequestViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.cardView);
            textViewOrderId = view.findViewById(R.id.textViewOrderId);
            textViewDate = view.findViewById(R.id.textViewDate);
            textViewCount = view.findViewById(R.id.textViewCount);
        }
    }

    protected class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
