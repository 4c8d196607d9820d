// Plain stand-in for Google Maps (play-services-maps needs Google Play services, which no machine here has, and is
// not served): the map fragment. getMapAsync hands its map object at once. Its view draws no tiles: a plain
// background with the markers' icons at their places on a Web-Mercator projection around the camera target; a tap
// on an icon goes to the map's marker-click listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Has one map object for the fragment's whole life. getMapAsync calls the callback before it
 * returns, and the view draws markers only, with no tiles.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MapView view = new MapView(requireContext(), map);
        map.view = view;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.view = null;
    }

    private static class MapView extends View {

        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            setBackgroundColor(Color.rgb(229, 227, 223));
        }

        /** Where the marker's icon goes on screen: anchored at its bottom centre on the marker's position. */
        private RectF bounds(MarkerOptions options) {
            float density = getResources().getDisplayMetrics().density;
            double worldSize = 256 * density * Math.pow(2, map.getCameraPosition().zoom);
            LatLng target = map.getCameraPosition().target;
            // At zoom 2 and density 1 the world is 1024 px wide, so a marker at longitude 90 with
            // the target at 0 sits 256 px right of centre.
            float x = (float) ((projectX(options.getPosition()) - projectX(target)) * worldSize + getWidth() / 2.0);
            float y = (float) ((projectY(options.getPosition()) - projectY(target)) * worldSize + getHeight() / 2.0);
            Bitmap icon = options.getIcon() == null ? null : options.getIcon().getBitmap();
            float w = icon == null ? 12 * density : icon.getWidth();
            float h = icon == null ? 12 * density : icon.getHeight();
            return new RectF(x - w / 2, y - h, x + w / 2, y);
        }

        private static double projectX(LatLng latLng) {
            return latLng.longitude / 360.0 + 0.5;
        }

        private static double projectY(LatLng latLng) {
            double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latLng.latitude))));
            return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (Map.Entry<Marker, MarkerOptions> entry : map.markers.entrySet()) {
                MarkerOptions options = entry.getValue();
                if (options.getPosition() == null) {
                    continue;
                }
                RectF rect = bounds(options);
                if (options.getIcon() != null && options.getIcon().getBitmap() != null) {
                    canvas.drawBitmap(options.getIcon().getBitmap(), rect.left, rect.top, paint);
                } else {
                    paint.setColor(Color.RED);
                    canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                List<Map.Entry<Marker, MarkerOptions>> entries = new ArrayList<>(map.markers.entrySet());
                for (int i = entries.size() - 1; i >= 0; i--) {
                    MarkerOptions options = entries.get(i).getValue();
                    if (options.getPosition() != null && bounds(options).contains(event.getX(), event.getY())) {
                        map.clickMarker(entries.get(i).getKey());
                        break;
                    }
                }
                performClick();
            }
            return true;
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }
}
