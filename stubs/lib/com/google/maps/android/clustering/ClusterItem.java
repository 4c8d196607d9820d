// Plain stand-in for android-maps-utils (it is built on play-services-maps, which needs Google Play services, which no
// machine here has, and is not served): a point the cluster manager groups.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
