/*
 * Tests for the near-me screen run under Robolectric, with Geocoder replaced by PlaceNames so that
 * reverse and forward geocoding return fixed Bengaluru addresses. Each test signs in a driver,
 * sets the last GPS fix with standAt, and opens the screen from MainActivity's button. It then
 * reads the screen's joined text for the address line and the station rows. The first two tests
 * grant location permission before opening the screen. The third answers the screen's own
 * permission request, first denying it and then granting it.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubserver.Host;

/**
 * Registering the shadow here makes every Geocoder the app creates during these tests answer from
 * PlaceNames instead of the platform.
 */
@Config(shadows = NearMeTest.PlaceNames.class)
public class NearMeTest extends AppTestCase {

    /** The geocoding service (a Google service, not here): knows the two places the tests use. */
    @Implements(Geocoder.class)
    public static class PlaceNames {
        /**
         * The sub-locality, locality, admin area and country set here appear in that order in the
         * expected address line, for example "Jayanagar, Bengaluru, Karnataka, India".
         */
        private static Address place(String name, double latitude, double longitude) {
            Address address = new Address(Locale.ENGLISH);
            address.setSubLocality(name);
            address.setLocality("Bengaluru");
            address.setAdminArea("Karnataka");
            address.setCountryName("India");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return address;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The choice rests on longitude alone: above 77.7 gives Whitefield, otherwise
            // Jayanagar, whatever the latitude and maxResults. The fix at 77.5800 used by the
            // tests therefore reverse-geocodes to Jayanagar, and 77.75 to Whitefield.
            return Collections.singletonList(longitude > 77.7 ? place("Whitefield", 12.9700, 77.7490) : place("Jayanagar", 12.9300, 77.5800));
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            // Only "Whitefield", in any letter case, is found, by reusing getFromLocation with
            // longitude 77.75, which is above the 77.7 split. Any other name, such as "Atlantis",
            // yields an empty list, which the search screen answers with "Location not found".
            return locationName.equalsIgnoreCase("Whitefield") ? getFromLocation(0, 77.75, 1) : Collections.<Address>emptyList();
        }
    }

    /** The phone's last GPS fix. */
    private static void standAt(double latitude, double longitude) {
        // Both calls below go through Robolectric's shadow of the application's LocationManager,
        // so the app's own location lookups see this fix.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // GPS is enabled as well as given a last location, so the provider the fix belongs to
        // reports itself as on.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static NearMeActivity openNearMe() {
        // Opens the screen as a user does, through the near-me button on the MainActivity left by
        // signIn, and waits up to 5000 ms for the new activity.
        click(Host.find(MainActivity.class), R.id.imageButtonNearMe);
        return Host.waitFor(NearMeActivity.class, 5000);
    }

    private static boolean lists(NearMeActivity near, String texts) {
        // Gives the screen up to 5000 ms to show the fragment, so rows that arrive after the first
        // layout still count. The texts argument is matched as one substring of the joined screen
        // text.
        return Host.run(5000, () -> Host.texts(near).contains(texts));
    }

    @Test
    public void nearMeListsTheNearestStationsFirstUnderTheAddressAndARowOpensTheStation() {
        signIn(newDriver(100));
        standAt(12.9300, 77.5800);
        // The permission is granted before the screen opens, so the screen starts with it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NearMeActivity near = openNearMe();

        // The Jayanagar fix puts BLR201 first at 3.02 miles and BLR102 next at 3.58 miles. The
        // whole screen text is the failure message, so a mismatch shows what was actually listed.
        assertTrue(Host.texts(near), lists(near, "Near me | Jayanagar, Bengaluru, Karnataka, India | Station ID: BLR201 | 3.02 miles | 80 Feet Road"));
        assertTrue(Host.texts(near).contains("₹20.00/kWh | Station ID: BLR102 | 3.58 miles | 3 MG Road"));

        // Row 0 is the nearest station, BLR201; tapping it opens StationInfoActivity, whose name
        // line must read "Koramangala Supercharger".
        row(near.findViewById(R.id.recyclerViewNearestStation), 0).performClick();
        assertNotNull(Host.waitFor(StationInfoActivity.class, 5000));
        assertTrue(shows("Koramangala Supercharger", 5000));
    }

    @Test
    public void aSearchedPlaceOrTheCurrentLocationButtonListsTheStationsAroundIt() {
        signIn(newDriver(100));
        standAt(12.9300, 77.5800);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NearMeActivity near = openNearMe();
        // The result is ignored; the call only lets the first list load before the search starts.
        lists(near, "BLR201");

        click(near, R.id.textViewLocation);
        SearchLocationActivity search = Host.waitFor(SearchLocationActivity.class, 5000);
        type(search, R.id.searchBox, "Atlantis");
        ((EditText) search.findViewById(R.id.searchBox)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(shows("Location not found", 2000));
        type(search, R.id.searchBox, "Whitefield");
        ((EditText) search.findViewById(R.id.searchBox)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The found place's coordinates, 12.9700 and 77.7490, put BLR301 at 0.07 miles, and the
        // search screen closes back to this same NearMeActivity.
        assertTrue(Host.texts(near), lists(near, "Whitefield, Bengaluru, Karnataka, India | Station ID: BLR301 | 0.07 miles"));
        assertEquals(near, Host.top());

        click(near, R.id.textViewLocation);
        // The current-location button drops the searched place and lists around the GPS fix again,
        // which is Jayanagar.
        click(Host.waitFor(SearchLocationActivity.class, 5000), R.id.buttonCurrentLocation);
        assertTrue(Host.texts(near), lists(near, "Jayanagar, Bengaluru, Karnataka, India | Station ID: BLR201"));
    }

    @Test
    public void theScreenAsksForLocationAndListsTheStationsOnceItIsGrantedButNotWhenDenied() {
        signIn(newDriver(100));
        standAt(12.9300, 77.5800);
        NearMeActivity near = openNearMe();
        // With no permission granted, the address line reads "Location not found" before any
        // answer is given.
        assertTrue(Host.texts(near).contains("Location not found"));
        answerPermissions(near, false);
        Host.run(500, null);
        // After a denial and 500 ms, the adapter still holds zero stations.
        assertEquals(0, ((RecyclerView) near.findViewById(R.id.recyclerViewNearestStation)).getAdapter().getItemCount());
        // The screen is finished so that the next openNearMe creates a fresh instance, which asks
        // for permission again.
        near.finish();

        near = openNearMe();
        answerPermissions(near, true);
        assertTrue(Host.texts(near), lists(near, "Jayanagar, Bengaluru, Karnataka, India | Station ID: BLR201"));
    }
}
