/*
 * Checks the main screen's map against the stub server's sites. It counts markers, reads the pie
 * ring each marker draws for its port statuses, opens the list dialog of a tapped marker, and
 * applies filters. NATIVE graphics mode gives markers real bitmaps, so ring can read the pixel
 * colour at an angle. map returns whatever getMapAsync's callback stored, so it needs that
 * callback to run before the call returns. Each test first lets the unfiltered map reach its two
 * markers.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.CheckBox;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Host;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends AppTestCase {

    /**
     * These are the expected ring colours for available, charging, offline and blocked ports; each
     * is an ARGB int compared with getPixel.
     */
    private static final int AVAILABLE = Color.parseColor("#2E7D32");
    private static final int CHARGING = Color.parseColor("#1565C0");
    private static final int OFFLINE = Color.parseColor("#616161");
    private static final int BLOCKED = Color.parseColor("#6A1B9A");

    private static GoogleMap map(MainActivity main) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** The marker at the site's place, or null. */
    private static Marker marker(GoogleMap map, double latitude, double longitude) {
        for (Marker marker : map.getMarkers()) {
            // Coordinates are compared with ==, so they must equal the server's values exactly.
            if (marker.getPosition().latitude == latitude && marker.getPosition().longitude == longitude) return marker;
        }
        return null;
    }

    /** The colour of the marker's pie ring at the angle, clockwise from 12 o'clock. */
    private static int ring(Marker marker, double degrees) {
        Bitmap icon = marker.getIcon().getBitmap();
        // The ring is sampled at 18/22 of the half-width. For a 44 px icon: centre 22, radius 18;
        // at 90 degrees sin is 1 and cos is 0, so pixel (40, 22) is read; at 0 degrees, (22, 4).
        float centre = icon.getWidth() / 2f, radius = centre * 18 / 22;
        return icon.getPixel(Math.round(centre + radius * (float) Math.sin(Math.toRadians(degrees))),
                Math.round(centre - radius * (float) Math.cos(Math.toRadians(degrees))));
    }

    private static void tap(GoogleMap map, Marker marker) {
        map.clickMarker(marker);
        // A tap opens the site's dialog, which callers then read or use.
        Host.run(2000, () -> Host.dialog() != null);
    }

    private static FilterActivity openFilter(MainActivity main) {
        click(main, R.id.buttonFilter);
        return Host.waitFor(FilterActivity.class, 5000);
    }

    @Test
    public void sitesAreClusteredWithPiesOfTheirPortsAndATappedSiteListsItsStationsWhichOpen() {
        MainActivity main = signIn(newDriver(100));
        GoogleMap map = map(main);
        assertTrue(Host.run(5000, () -> map.getMarkers().size() == 2));
        // MG Road Hub groups with Koramangala and Hebbal at the first zoom: 6 of 9 ports free, 1 charging, 2 out of order
        Marker cluster = marker(map, 12.9757, 77.6050);
        // With 9 ports, each takes 40 degrees clockwise from 12 o'clock: free covers 0–240,
        // charging 240–280 and out of order 280–360, so 120, 260 and 320 each fall inside one
        // slice.
        assertEquals(AVAILABLE, ring(cluster, 120));
        assertEquals(CHARGING, ring(cluster, 260));
        assertEquals(OFFLINE, ring(cluster, 320));
        // Whitefield stands alone: one port free, one blocked
        Marker whitefield = marker(map, 12.9698, 77.75);
        // Two ports split the ring in half: 0–180 is free and 180–360 is blocked, and 90 and 270
        // are their middles.
        assertEquals(AVAILABLE, ring(whitefield, 90));
        assertEquals(BLOCKED, ring(whitefield, 270));

        tap(map, cluster);
        // The cluster's dialog names the grouped sites, their totals of 4 stations and 9 ports,
        // and the first station's id.
        assertTrue(Host.texts(main).contains("MG Road Hub, Koramangala Charging Plaza, Hebbal Lake Station | 4 stations, 9 ports | Station ID: BLR101"));
        Host.dialog().dismiss();

        tap(map, whitefield);
        assertTrue(Host.texts(main).contains("Whitefield Tech Park | 1 stations, 2 ports | Station ID: BLR301 | Level 1"));
        // The first station row in Whitefield's dialog opens that station's details.
        row(Host.dialog().findViewById(R.id.recyclerView), 0).performClick();
        assertTrue(Host.waitFor(StationInfoActivity.class, 5000) != null && shows("Whitefield Slow Charger", 5000));
    }

    @Test
    public void aFilterOfFreeChargersShowsOnlyTheSitesWithFreeStations() {
        MainActivity main = signIn(newDriver(100));
        GoogleMap map = map(main);
        Host.run(5000, () -> map.getMarkers().size() == 2);

        FilterActivity filter = openFilter(main);
        ((CheckBox) filter.findViewById(R.id.checkBoxPriceFree)).setChecked(true);
        // Filters take effect through the nav_apply menu item, clicked on the activity's shadow.
        shadowOf(filter).clickMenuItem(R.id.nav_apply);

        assertTrue(Host.run(5000, () -> map.getMarkers().size() == 1));
        tap(map, map.getMarkers().get(0));
        String texts = Host.texts(main);
        // After the filter, the one remaining marker lists BLR102 only, and BLR101 is no longer
        // listed.
        assertTrue(texts, texts.contains("MG Road Hub | 1 stations, 2 ports | Station ID: BLR102") && !texts.contains("BLR101"));
    }

    @Test
    public void theFilterKeepsItsLevelsBackKeepsTheMapAndAvailableOnlyDropsBusyStations() {
        MainActivity main = signIn(newDriver(100));
        GoogleMap map = map(main);
        Host.run(5000, () -> map.getMarkers().size() == 2);

        FilterActivity filter = openFilter(main);
        ((CheckBox) filter.findViewById(R.id.checkBoxLChargerTypeLevel1)).setChecked(true);
        ((CheckBox) filter.findViewById(R.id.checkBoxLChargerTypeLevel4)).setChecked(true);
        shadowOf(filter).clickMenuItem(R.id.nav_apply);
        // Ticking levels 1 and 4 keeps two markers, at exactly these two positions.
        assertTrue(Host.run(5000, () -> map.getMarkers().size() == 2 && marker(map, 12.9352, 77.6245) != null && marker(map, 12.9698, 77.75) != null));

        filter = openFilter(main);
        // The filter reopens with level 4 still ticked. Unticking it and pressing back discards
        // the change, so the map keeps its two markers.
        assertTrue(((CheckBox) filter.findViewById(R.id.checkBoxLChargerTypeLevel4)).isChecked());
        ((CheckBox) filter.findViewById(R.id.checkBoxLChargerTypeLevel4)).setChecked(false);
        filter.onBackPressed();
        Host.run(1000, () -> Host.top() == main);
        assertEquals(2, map.getMarkers().size());

        // setPortStatus returns the previous status, which finally restores. Port 3011 being
        // Faulted makes the available-only filter leave a single marker.
        String old = server.setPortStatus(3011, "Faulted");
        try {
            filter = openFilter(main);
            ((CheckBox) filter.findViewById(R.id.checkBoxStatusAvailable)).setChecked(true);
            shadowOf(filter).clickMenuItem(R.id.nav_apply);
            assertTrue(Host.run(5000, () -> map.getMarkers().size() == 1 && marker(map, 12.9352, 77.6245) != null));
        } finally {
            server.setPortStatus(3011, old);
        }
    }
}
