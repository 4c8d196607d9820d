/*
 * A map clustering item for one site. It gives the clustering utility its position and title. It
 * also carries the stations at that position, which callers read back through getStationList.
 */
package com.nortetix.Class;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;

public class SiteClusterItem implements ClusterItem {
    private LatLng latLng;
    private String name;
    private ArrayList<Station> stationlist;

    public SiteClusterItem(String title, LatLng latLng, ArrayList<Station> stationlist) {
        this.name = title;
        this.latLng = latLng;
        this.stationlist = stationlist;
    }

    @NonNull
    @Override
    public LatLng getPosition() {
        return latLng;
    }

    @Nullable
    @Override
    public String getTitle() {
        return name;
    }

    public ArrayList<Station> getStationList() {
        return stationlist;
    }
    @Nullable
    @Override
    public String getSnippet() {
        // An empty string rather than null, so markers get no snippet text.
        return "";
    }

}
