/*
 * Draws charging-site map markers as pie-chart icons. Each cluster or single site is tallied by
 * port status, the tallies become four slice angles, and the result is painted into shared views
 * that the IconGenerator turns into the marker bitmap. Both render hooks repeat the same tally,
 * size tiers and render sequence; they differ only in whether they walk every item of a cluster or
 * one item's stations. The layout, its two child views and the generator are built once in the
 * constructor and changed on every render, so each hook sets size, chart and text before calling
 * makeIcon.
 */
package com.nortetix.Custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.Class.SiteClusterItem;
import com.nortetix.Class.Station;
import com.nortetix.R;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;

public class MapMarkerClusterRenderer extends DefaultClusterRenderer<SiteClusterItem> {

    /**
     * Renders the one inflated pie layout into bitmaps and is reused for every marker.
     */
    private IconGenerator iconGenerator;
    /**
     * Child views of that single layout. Their layout params are overwritten on each render, so
     * sizes stay as the previous marker left them until they are set again.
     */
    private ImageView imageView;
    private TextView textView;

    private Context context;

    public MapMarkerClusterRenderer(Context context, GoogleMap map, ClusterManager<SiteClusterItem> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because it is only drawn off-screen by the generator. The
        // later casts to FrameLayout.LayoutParams throw unless this layout places both views in a
        // FrameLayout.
        View view = layoutInflater.inflate(R.layout.layout_pie_chart_cluster, null);

        iconGenerator = new IconGenerator(context);
        iconGenerator.setContentView(view);

        imageView = view.findViewById(R.id.imageView);
        textView = view.findViewById(R.id.textView);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<SiteClusterItem> cluster, MarkerOptions markerOptions) {
        // Super runs first, so the icon assigned at the end of this method takes precedence over
        // any icon it set.
        super.onBeforeClusterRendered(cluster, markerOptions);

        float available = 0f;
        float charging = 0f;
        float offline = 0f;
        float blocked = 0f;

        // total counts ports across the whole cluster. siteCount counts stations and is the number
        // shown on the badge, which can differ from the cluster's item count.
        int total = 0;
        int siteCount = 0;

        for (SiteClusterItem clusterItem : cluster.getItems()) {
            ArrayList<Station> stationList = clusterItem.getStationList();
            siteCount = siteCount + stationList.size();

            for (int i = 0; i < stationList.size(); i++) {
                ArrayList<Station.Port> ports = stationList.get(i).ports;

                for (int j = 0; j < ports.size(); j++) {
                    total = total + 1;
                    // Status checks ignore case. AVAILABLE, RESERVED and REMOVED count as
                    // available; CHARGING and PLANNED as charging; BLOCKED as blocked; any other
                    // status, including unknown ones, as offline.
                    if (!ports.get(j).status.equalsIgnoreCase(AppConfig.AVAILABLE) &&
                            !ports.get(j).status.equalsIgnoreCase(AppConfig.RESERVED) &&
                            !ports.get(j).status.equalsIgnoreCase(AppConfig.REMOVED)) {
                        if (ports.get(j).status.equalsIgnoreCase(AppConfig.CHARGING) ||
                                ports.get(j).status.equalsIgnoreCase(AppConfig.PLANNED)) {
                            charging = charging + 1;
                        } else {
                            if (ports.get(j).status.equalsIgnoreCase(AppConfig.BLOCKED)) {
                                blocked = blocked + 1;
                            } else {
                                offline = offline + 1;
                            }
                        }
                    } else {
                        available = available + 1;
                    }
                }
            }
        }

        // Each share becomes degrees of a 360° pie in the order available, charging, offline,
        // blocked. For example, 2 available, 1 charging and 1 offline out of 4 ports give {180,
        // 90, 90, 0}.
        float[] data = {
                (available / total) * 360,
                (charging / total) * 360,
                (offline / total) * 360,
                (blocked / total) * 360
        };

        // This initial value survives only when no tier below matches, that is for an empty
        // cluster.
        int chartType = AppConfig.CLUSTER_LARGE;

        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) textView.getLayoutParams();

        // The tier depends on the cluster's item count, not on siteCount. In every tier the label
        // is 16dp smaller than the pie and has 8dp margins, so it fills the pie's centre. For
        // example, 150 items give a 56dp pie, a 40dp label and CLUSTER_MEDIUM.
        if (cluster.getSize() > 999) {
            layoutParams1.width = Utils.convertDpToPixel(64);
            layoutParams1.height = Utils.convertDpToPixel(64);
            layoutParams2.width = Utils.convertDpToPixel(48);
            layoutParams2.height = Utils.convertDpToPixel(48);
            layoutParams2.setMargins(Utils.convertDpToPixel(8), Utils.convertDpToPixel(8), Utils.convertDpToPixel(8), Utils.convertDpToPixel(8));
            chartType = AppConfig.CLUSTER_LARGE;
        } else if (cluster.getSize() > 99) {
            layoutParams1.width = Utils.convertDpToPixel(56);
            layoutParams1.height = Utils.convertDpToPixel(56);
            layoutParams2.width = Utils.convertDpToPixel(40);
            layoutParams2.height = Utils.convertDpToPixel(40);
            layoutParams2.setMargins(Utils.convertDpToPixel(8), Utils.convertDpToPixel(8), Utils.convertDpToPixel(8), Utils.convertDpToPixel(8));
            chartType = AppConfig.CLUSTER_MEDIUM;
        } else if (cluster.getSize() > 9) {
            layoutParams1.width = Utils.convertDpToPixel(50);
            layoutParams1.height = Utils.convertDpToPixel(50);
            layoutParams2.width = Utils.convertDpToPixel(34);
            layoutParams2.height = Utils.convertDpToPixel(34);
            layoutParams2.setMargins(Utils.convertDpToPixel(8), Utils.convertDpToPixel(8), Utils.convertDpToPixel(8), Utils.convertDpToPixel(8));
            chartType = AppConfig.CLUSTER_SMALL;
        } else if (cluster.getSize() > 0) {
            layoutParams1.width = Utils.convertDpToPixel(44);
            layoutParams1.height = Utils.convertDpToPixel(44);
            layoutParams2.width = Utils.convertDpToPixel(28);
            layoutParams2.height = Utils.convertDpToPixel(28);
            layoutParams2.setMargins(Utils.convertDpToPixel(8), Utils.convertDpToPixel(8), Utils.convertDpToPixel(8), Utils.convertDpToPixel(8));
            chartType = AppConfig.CLUSTER_DEFAULT;
        }

        // The params are set back on the views so the new sizes apply when the generator measures
        // the layout.
        imageView.setLayoutParams(layoutParams1);
        textView.setLayoutParams(layoutParams2);

        // A transparent background replaces the generator's own, so only the round chart shows.
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        iconGenerator.setBackground(colorDrawable);

        // The four angles and the size tier go to the PieChart drawable, which becomes the image.
        PieChart pieChart = new PieChart(data, chartType);
        imageView.setImageDrawable(pieChart);

        textView.setText(String.valueOf(siteCount));

        // makeIcon measures and draws the shared layout into a bitmap at this moment, so later
        // changes to the views do not alter this marker.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon("")));
    }

    @Override
    protected void onBeforeClusterItemRendered(SiteClusterItem item, MarkerOptions markerOptions) {
        // This is the single-site counterpart of the cluster hook: the same tally, slices and
        // render steps, run over this item's stations only.
        ArrayList<Station> stationList = item.getStationList();

        int total = 0;

        float available = 0f;
        float charging = 0f;
        float offline = 0f;
        float blocked = 0f;

        for (int i = 0; i < stationList.size(); i++) {
            ArrayList<Station.Port> ports = stationList.get(i).ports;

            for (int j = 0; j < ports.size(); j++) {
                total = total + 1;
                if (!ports.get(j).status.equalsIgnoreCase(AppConfig.AVAILABLE) &&
                        !ports.get(j).status.equalsIgnoreCase(AppConfig.RESERVED) &&
                        !ports.get(j).status.equalsIgnoreCase(AppConfig.REMOVED)) {
                    if (ports.get(j).status.equalsIgnoreCase(AppConfig.CHARGING) ||
                            ports.get(j).status.equalsIgnoreCase(AppConfig.PLANNED)) {
                        charging = charging + 1;
                    } else {
                        if (ports.get(j).status.equalsIgnoreCase(AppConfig.BLOCKED)) {
                            blocked = blocked + 1;
                        } else {
                            offline = offline + 1;
                        }
                    }
                } else {
                    available = available + 1;
                }
            }
        }

        // Same slice order and degree conversion as for clusters.
        float[] data = {
                (available / total) * 360,
                (charging / total) * 360,
                (offline / total) * 360,
                (blocked / total) * 360
        };

        int chartType = AppConfig.CLUSTER_LARGE;

        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) textView.getLayoutParams();

        // Here the tier depends on the item's station count, which is also the number displayed. A
        // site with no stations matches no tier, so it keeps CLUSTER_LARGE and whatever sizes the
        // previous render left.
        if (stationList.size() > 999) {
            layoutParams1.width = Utils.convertDpToPixel(64);
            layoutParams1.height = Utils.convertDpToPixel(64);
            layoutParams2.width = Utils.convertDpToPixel(48);
            layoutParams2.height = Utils.convertDpToPixel(48);
            layoutParams2.setMargins(Utils.convertDpToPixel(8), Utils.convertDpToPixel(8), Utils.convertDpToPixel(8), Utils.convertDpToPixel(8));
            chartType = AppConfig.CLUSTER_LARGE;
        } else if (stationList.size() > 99) {
            layoutParams1.width = Utils.convertDpToPixel(56);
            layoutParams1.height = Utils.convertDpToPixel(56);
            layoutParams2.width = Utils.convertDpToPixel(40);
            layoutParams2.height = Utils.convertDpToPixel(40);
            layoutParams2.setMargins(Utils.convertDpToPixel(8), Utils.convertDpToPixel(8), Utils.convertDpToPixel(8), Utils.convertDpToPixel(8));
            chartType = AppConfig.CLUSTER_MEDIUM;
        } else if (stationList.size() > 9) {
            layoutParams1.width = Utils.convertDpToPixel(50);
            layoutParams1.height = Utils.convertDpToPixel(50);
            layoutParams2.width = Utils.convertDpToPixel(34);
            layoutParams2.height = Utils.convertDpToPixel(34);
            layoutParams2.setMargins(Utils.convertDpToPixel(8), Utils.convertDpToPixel(8), Utils.convertDpToPixel(8), Utils.convertDpToPixel(8));
            chartType = AppConfig.CLUSTER_SMALL;
        } else if (stationList.size() > 0) {
            layoutParams1.width = Utils.convertDpToPixel(44);
            layoutParams1.height = Utils.convertDpToPixel(44);
            layoutParams2.width = Utils.convertDpToPixel(28);
            layoutParams2.height = Utils.convertDpToPixel(28);
            layoutParams2.setMargins(Utils.convertDpToPixel(8), Utils.convertDpToPixel(8), Utils.convertDpToPixel(8), Utils.convertDpToPixel(8));
            chartType = AppConfig.CLUSTER_DEFAULT;
        }

        imageView.setLayoutParams(layoutParams1);
        textView.setLayoutParams(layoutParams2);

        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        iconGenerator.setBackground(colorDrawable);

        PieChart pieChart = new PieChart(data, chartType);
        imageView.setImageDrawable(pieChart);

        textView.setText(String.valueOf(stationList.size()));

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon("")));
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<SiteClusterItem> cluster) {
        // A lone item is drawn by onBeforeClusterItemRendered; any group of two or more gets the
        // cluster icon.
        return cluster.getSize() > 1;
    }

}
