// Plain stand-in for Google Maps (play-services-maps needs Google Play services, which no machine here has, and is
// not served): told when the map object is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
