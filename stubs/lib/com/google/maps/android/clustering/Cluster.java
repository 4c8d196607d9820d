// Plain stand-in for android-maps-utils (it is built on play-services-maps, which needs Google Play services, which no
// machine here has, and is not served): a group of items shown as one marker.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {

    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
