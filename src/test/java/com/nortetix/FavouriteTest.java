/*
 * Runs the favourites flow of a signed-in driver against the stub server. A station is marked as a
 * favourite on its details screen, and that screen is closed. The list is then reopened through
 * the drawer, and the station is opened, routed to and removed from there. openFavourites waits
 * for the progress bar to hide before returning, so the rows are loaded when they are read. menu
 * always acts on the first row, so each test counts on the list holding the one station it marked.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;

public class FavouriteTest extends AppTestCase {

    @After
    public void leave() {
        pauseTop();
    }

    private static boolean toasts(String text) {
        // text.equals(...) puts the expected string first, so a null latest toast compares false
        // and does not throw.
        return Host.run(3000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static FavoriteListActivity openFavourites() {
        // The favourites entry is triggered through the drawer menu's performIdentifierAction,
        // which runs the navigation listener as a tap would; the list screen is then awaited.
        MainActivity main = Host.find(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        FavoriteListActivity list = Host.waitFor(FavoriteListActivity.class, 5000);
        // Rows are read only after the progress bar hides, so callers do not see the list before
        // it has loaded.
        Host.run(3000, () -> !list.findViewById(R.id.progressBar).isShown());
        return list;
    }

    private static void menu(FavoriteListActivity list, int itemId) {
        // Only the first row's more button is pressed; the 200 ms pause lets the popup open before
        // choose picks the item by id.
        row(list.findViewById(R.id.recyclerView), 0).findViewById(R.id.imageButtonMore).performClick();
        Host.run(200, null);
        choose(itemId);
    }

    @Test
    public void aFavouriteMarkedOnTheDetailsIsListedOpensItsStationAndIsRemovedFromTheList() {
        StationInfoActivity info = openStation(201);
        click(info, R.id.imageButtonFavourite);
        assertTrue(toasts("Station added to favourites"));
        info.finish();

        FavoriteListActivity list = openFavourites();
        // All of the screen's text is passed as the failure message, so a mismatch shows what the
        // list held; the expected line joins header, station id and address with " | ".
        assertTrue(Host.texts(list), Host.texts(list).contains("Favourites | BLR201 | 80 Feet Road, Koramangala, Bengaluru 560034"));
        // The row's body (constraintLayout), not its more button, opens the station's details.
        row(list.findViewById(R.id.recyclerView), 0).findViewById(R.id.constraintLayout).performClick();
        assertNotNull(Host.waitFor(StationInfoActivity.class, 5000));
        assertTrue(shows("Koramangala Supercharger", 5000));
        Host.top().finish();
        // After the details close, the list must be back on top and done reloading before its menu
        // is used.
        Host.run(3000, () -> Host.top() == list && !list.findViewById(R.id.progressBar).isShown());

        menu(list, R.id.nav_remove);
        assertTrue(Host.texts(list).contains("Do you want to remove this station from your favourites?"));
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button confirms the removal, and the empty-list text then shows the one
        // favourite is gone.
        assertTrue(shows("You have no favourite stations yet.", 3000));
    }

    @Test
    public void theRouteOpensTheMapsAppAndASecondTapOnTheDetailsUnmarksTheFavourite() {
        StationInfoActivity info = openStation(301);
        click(info, R.id.imageButtonFavourite);
        // The result is not asserted here; the call only gives the add time to finish before the
        // screen closes.
        toasts("Station added to favourites");
        info.finish();

        FavoriteListActivity list = openFavourites();
        menu(list, R.id.nav_route_map);
        // The route choice sends an intent out of the app. Once Host.external holds it, its data
        // URI must be the maps URL with the station's coordinates as destination (daddr).
        Host.run(300, () -> !Host.external.isEmpty());
        assertEquals("http://maps.google.com/maps?daddr=12.9698,77.75", Host.external.get(0).getDataString());
        list.finish();

        // Relaunching with the first screen's intent reopens station 301, whose favourite button
        // must show before the second tap turns the favourite off.
        StationInfoActivity again = Host.launch(StationInfoActivity.class, info.getIntent());
        Host.run(5000, () -> again.findViewById(R.id.imageButtonFavourite).isShown());
        click(again, R.id.imageButtonFavourite);
        assertTrue(toasts("Station removed from favourites"));
        again.finish();
        openFavourites();
        assertTrue(shows("You have no favourite stations yet.", 3000));
    }
}
