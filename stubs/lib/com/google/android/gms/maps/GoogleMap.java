// Plain stand-in for Google Maps (play-services-maps needs Google Play services, which no machine here has, and is
// not served): the map object. It keeps the markers added to it and the camera position, tells the camera-idle
// listener after each camera move and hands marker taps (from the map fragment's view, or clickMarker) to the
// marker-click listener. Tiles are not drawn. getMarkers and clickMarker are the stand-in's own, for its view and
// for tests.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Consumer;

public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final LinkedHashMap<Marker, MarkerOptions> markers = new LinkedHashMap<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;

    /** The map fragment's view, redrawn when the markers or the camera change. */
    View view;

    private final Consumer<Marker> remover = new Consumer<Marker>() {
        @Override
        public void accept(Marker marker) {
            if (markers.remove(marker) != null) {
                changed();
            }
        }
    };

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, remover);
        markers.put(marker, options);
        changed();
        return marker;
    }

    public void clear() {
        markers.clear();
        changed();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom);
        changed();
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    /** Moves at once: the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers.keySet());
    }

    /** A tap on the marker, as the map's view reports it. */
    public boolean clickMarker(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    private void changed() {
        if (view != null) {
            view.invalidate();
        }
    }
}
