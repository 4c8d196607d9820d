/*
 * Shows one page per entry of a station's image list in a RecyclerView-based pager, loading each
 * picture with Glide. The constructor takes the list that binding and getItemCount read.
 * onCreateViewHolder inflates item_crop_slider for every page. onBindViewHolder picks the source:
 * a bundled drawable when the entry's url is null, otherwise the url, with a loading placeholder
 * shown until it arrives.
 */
package com.nortetix.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nortetix.Class.Station;
import com.nortetix.R;

import java.util.ArrayList;

public class StationSliderPagerAdapter extends RecyclerView.Adapter<StationSliderPagerAdapter.ImageViewHolder> {
    private ArrayList<Station.Image> imageList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private Context context;

    public StationSliderPagerAdapter(Context context, ArrayList<Station.Image> imageList) {
        this.context = context;
        // Keeps the caller's list itself, so later changes to that list show up in getItemCount
        // and binding.
        this.imageList = imageList;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_crop_slider, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        Station.Image image = imageList.get(position);

        // A null url shows the bundled station_info drawable, which is also the error image. An
        // empty-string url is not null and goes to the url branch.
        if (image.url == null) {
            int id = R.drawable.station_info;
            Glide.with(context)
                    .load(id)
                    .placeholder(R.drawable.station_info_loading)
                    .error(id)
                    .into(holder.imageView);
        } else {
            // A url that fails to load ends on ic_item_not_found.
            try {
                Glide.with(context)
                        .load(image.url)
                        .placeholder(R.drawable.station_info_loading)
                        .error(R.drawable.ic_item_not_found)
                        .into(holder.imageView);
            } catch (Exception exception) {

            }
        }
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // The inflated item must contain a view with id imageView, or imageView is null here.
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
