/*
 * Shows past charging sessions in a paged list that can end in a loading row. addLoadingFooter
 * appends an empty ChargingActivity as a placeholder and sets isLoadingAdded, after which
 * getItemViewType reports the last position as LOADING so a progress layout is inflated there.
 * removeLoadingFooter takes the placeholder off again, so the two calls must be paired around each
 * page load. Tapping a session opens the detail screen with that session passed as JSON, and
 * setItem replaces a session matched by sessionId.
 */
package com.nortetix.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.ChargingActivityInfoActivity;
import com.nortetix.Class.ChargingActivity;
import com.nortetix.R;
import com.nortetix.Utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ChargingActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the two view type ids returned by getItemViewType and switched on when creating
     * and binding rows.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    /**
     * This is true only between addLoadingFooter and removeLoadingFooter, and it decides whether
     * the last row is the footer.
     */
    private boolean isLoadingAdded = false;
    private ArrayList<ChargingActivity> activityList = new ArrayList<>();
    private Context context;

    public ChargingActivityAdapter(Context context, ArrayList<ChargingActivity> activityList) {
        this.context = context;
        this.activityList = activityList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // getItemViewType returns only ITEM or LOADING, so one of the two cases always assigns the
        // holder.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, LayoutInflater.from(parent.getContext()));
                break;

            case LOADING:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progress, parent, false);
                viewHolder = new LoadingViewHolder(v2);
                break;
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View v1 = inflater.inflate(R.layout.layout_charging_activity, parent, false);
        viewHolder = new ActivityViewHolder(v1);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {

        // The item is read before the type is known, so for the footer this is the empty
        // placeholder, which the LOADING case ignores.
        final ChargingActivity chargingActivity = activityList.get(i);

        switch (getItemViewType(i)) {
            case ITEM:
                final ActivityViewHolder activityViewHolder = (ActivityViewHolder) holder;

                activityViewHolder.textViewStationId.setText(chargingActivity.referNo);
                activityViewHolder.textViewDate.setText(Utils.localDate(chargingActivity.startTime));
                activityViewHolder.textViewDuration.setText(Utils.hHMMSS(chargingActivity.duration));
                // The price is the symbol that Utils.currencySymbol picks from the session's code
                // and symbol, followed by the total as formatted by Utils.currencyFormat.
                activityViewHolder.textViewPrice.setText(Utils.currencySymbol(chargingActivity.currencyCode, chargingActivity.currencySymbol) + Utils.currencyFormat(chargingActivity.total));

                activityViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, ChargingActivityInfoActivity.class);
                        // The whole session is serialised to a JSON string under the key
                        // "chargingActivity", for the detail screen to read back.
                        intent.putExtra("chargingActivity", new Gson().toJson(chargingActivity));
                        context.startActivity(intent);

                    }
                });

                break;

            case LOADING:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return activityList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With the footer present in an 11-item list, position 10 is LOADING and positions 0 to 9
        // are ITEM. Without the footer, every position is ITEM.
        return (position == activityList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    protected class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ActivityViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private TextView textViewStationId, textViewDate, textViewDuration, textViewPrice;

        public ActivityViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cardView);
            textViewStationId = itemView.findViewById(R.id.textViewStationId);
            textViewDate = itemView.findViewById(R.id.textViewDate);
            textViewDuration = itemView.findViewById(R.id.textViewDuration);
            textViewPrice = itemView.findViewById(R.id.textViewPrice);
        }
    }

    /**
     * Replaces only the first session whose sessionId equals the update's. If none matches,
     * nothing changes and no redraw happens.
     */
    public void setItem(ChargingActivity update) {

        for (int i = 0; i < activityList.size(); i++) {
            if (activityList.get(i).sessionId.equals(update.sessionId)) {
                activityList.set(i, update);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The placeholder is counted by getItemCount, which is what gives the footer row a
        // position to occupy.
        activityList.add(new ChargingActivity());
        notifyItemInserted(activityList.size() - 1);
    }

    /**
     * This always takes off the last element, so it must only follow addLoadingFooter. On an empty
     * list, position is -1 and get throws IndexOutOfBoundsException.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        int position = activityList.size() - 1;
        ChargingActivity activity = activityList.get(position);

        // The last element is removed and the change announced only when that element is not null.
        if (activity != null) {
            activityList.remove(position);
            notifyItemRemoved(position);
        }
    }
}
