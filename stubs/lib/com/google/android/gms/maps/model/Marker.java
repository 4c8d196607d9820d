// Plain stand-in for Google Maps (play-services-maps needs Google Play services, which no machine here has, and is
// not served): a marker on the map. Only the stand-in's GoogleMap makes them (the constructor is the stand-in's own).
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {

    private final MarkerOptions options;
    private final Consumer<Marker> remover;

    public Marker(MarkerOptions options, Consumer<Marker> remover) {
        this.options = options;
        this.remover = remover;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    /** The stand-in's own, for tests: the image the map draws for this marker. */
    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public void remove() {
        remover.accept(this);
    }
}
