// Plain stand-in for android-maps-utils (it is built on play-services-maps, which needs Google Play services, which no
// machine here has, and is not served): the cluster manager. cluster() groups the items it holds by distance at the
// map's zoom (items within 100 dp of a group's first item join it, each item staying with the nearest) and hands the
// groups to the renderer, which puts a marker for each group or lone item on the map. As the map's camera-idle
// listener it groups again; as its marker-click listener it hands taps to the cluster or item click listener.
// Unlike the library, cluster() works at once, not in the background.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private static final double MAX_DISTANCE_AT_ZOOM = 100;

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer.onClustersChanged(Collections.<Cluster<T>>emptySet());
        this.renderer = renderer;
    }

    public boolean addItem(T item) {
        return items.add(item);
    }

    public boolean addItems(Collection<T> items) {
        return this.items.addAll(items);
    }

    public void clearItems() {
        items.clear();
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
    }

    /** Groups the items at the map's current zoom and renders the groups. */
    public void cluster() {
        double span = MAX_DISTANCE_AT_ZOOM / Math.pow(2, (int) map.getCameraPosition().zoom) / 256;
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        Set<T> visited = new HashSet<>();
        Map<T, Double> distanceToCluster = new HashMap<>();
        Map<T, StaticCluster<T>> itemToCluster = new HashMap<>();
        for (T candidate : items) {
            if (visited.contains(candidate)) {
                continue;
            }
            double[] p = project(candidate.getPosition());
            StaticCluster<T> cluster = new StaticCluster<>(candidate.getPosition());
            clusters.add(cluster);
            for (T item : items) {
                double[] q = project(item.getPosition());
                if (Math.abs(q[0] - p[0]) > span / 2 || Math.abs(q[1] - p[1]) > span / 2) {
                    continue;
                }
                double distance = (q[0] - p[0]) * (q[0] - p[0]) + (q[1] - p[1]) * (q[1] - p[1]);
                Double existing = distanceToCluster.get(item);
                if (existing != null) {
                    if (existing <= distance) {
                        continue;
                    }
                    itemToCluster.get(item).items.remove(item);
                }
                distanceToCluster.put(item, distance);
                cluster.items.add(item);
                itemToCluster.put(item, cluster);
                visited.add(item);
            }
        }
        renderer.onClustersChanged(clusters);
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
        }
        T item = renderer.getClusterItem(marker);
        if (item != null) {
            return onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(item);
        }
        return false;
    }

    /** Web-Mercator world coordinates, 0..1 both ways. */
    private static double[] project(LatLng latLng) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latLng.latitude))));
        return new double[]{latLng.longitude / 360.0 + 0.5, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {

        private final LatLng position;
        private final List<T> items = new ArrayList<>();

        StaticCluster(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
