/*
 * Shows a list of strings that narrows as the user types, and reports a tapped string to a
 * listener. performFiltering matches the full list case-insensitively by substring, and
 * publishResults swaps the result in as listFiltered and redraws. The row methods read only
 * listFiltered, so until the filter has run once the list shows no rows at all. The full list is
 * passed to the constructor and never changed here.
 */
package com.nortetix.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.R;

import java.util.ArrayList;
import java.util.List;

public class AutoFillAdapter extends RecyclerView.Adapter<AutoFillAdapter.FilterViewHolder> implements Filterable {

    private ArrayList<String> list = new ArrayList<>();
    /**
     * Holds the subset shown on screen. It starts empty and is replaced only in publishResults.
     */
    private List<String> listFiltered = new ArrayList<>();
    private FilterAdapterListener listener;
    private Context context;

    public AutoFillAdapter(Context context, ArrayList<String> list, FilterAdapterListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_station_id, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder filterViewHolder, int i) {

        // Rows are bound from the filtered list, so position i refers to the current search
        // result, not to the full list.
        filterViewHolder.textView.setText(listFiltered.get(i));

        filterViewHolder.constraintLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the text shown in the row, read from listFiltered at the bound position.
                listener.onFilterSelected(listFiltered.get(i));
            }
        });

    }

    @Override
    public int getItemCount() {
        return listFiltered.size();
    }


    public class FilterViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout constraintLayout;
        private TextView textView;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);

            constraintLayout = itemView.findViewById(R.id.constraintLayout);
            textView = itemView.findViewById(R.id.textView);

        }
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                String keyword = constraint.toString();
                // a worker thread runs this: the shown list changes only in publishResults, on the UI thread
                List<String> result;

                // An empty keyword returns the full list object itself, not a copy, so afterwards
                // listFiltered and list are the same ArrayList.
                if (keyword.isEmpty()) {
                    result = list;

                } else {
                    List<String> filteredList = new ArrayList<>();

                    for (String search : list) {
                        // Both sides are lowercased, so the keyword "ab" matches "xABy", and the
                        // matches keep their original order.
                        if (search.toLowerCase().contains(keyword.toLowerCase())) {
                            filteredList.add(search);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because both branches produce an ArrayList: either the
                // constructor's list or the new filteredList.
                listFiltered = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Implemented by the screen using this adapter, and called with the string of the tapped row.
     */
    public interface FilterAdapterListener {
        void onFilterSelected(String referNo);
    }
}
