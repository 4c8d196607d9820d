/*
 * Tests work through the RFID card list, with its activated, not-activated and deactivated tabs at
 * positions 0, 1 and 2. Cards are first ordered through RFIDOrderTest, and AppConfig.LIST_LIMIT is
 * set to small page sizes. tab, texts, page and collect read each tab's fragment and rows as
 * shown. act taps a row's action button. online and loadingRowAtEnd let paging be checked while
 * offline and while a page is still loading. LIST_LIMIT is static, so each test restores it in a
 * finally block.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.nortetix.Utils.AppConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Host;
import stubserver.StubServer;

/** J31: my cards under three tabs (paged lists); activate a card that is not activated, report an activated one lost. */
public class RFIDCardsTest extends AppTestCase {

    /** Selects the tab as a tap does, waits for its list, and returns the rows as the user sees them scrolling down. */
    private static List<View> tab(RFIDListActivity cards, int position) {
        ((TabLayout) cards.findViewById(R.id.tabLayout)).getTabAt(position).select();
        // The wait ends once the tab's fragment exists and its progress bar is hidden, or after
        // 5000 ms.
        Host.run(5000, () -> page(cards, position) != null && !page(cards, position).findViewById(R.id.progressBar).isShown());
        RecyclerView list = page(cards, position).findViewById(R.id.recyclerView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled into view and laid out first, because findViewByPosition
            // only returns rows that are laid out. The item count is read on each pass, so rows
            // from a page that loads while scrolling are included.
            list.scrollToPosition(i);
            Host.run(300, null);
            rows.add(list.getLayoutManager().findViewByPosition(i));
        }
        return rows;
    }

    private static String texts(RFIDListActivity cards, int position) {
        List<View> rows = tab(cards, position);
        StringBuilder out = new StringBuilder();
        // The page's own texts come first, then each row in adapter order. collect does not
        // descend into the RecyclerView, so no row is read twice.
        collect(page(cards, position), out);
        for (View row : rows) collect(row, out);
        return out.toString();
    }

    private static View page(RFIDListActivity cards, int position) {
        // Fragments are found by the tag "f" followed by the tab position, for example "f1" for
        // the not-activated tab. Until the fragment or its view exists, this returns null.
        androidx.fragment.app.Fragment fragment = cards.getSupportFragmentManager().findFragmentByTag("f" + position);
        return fragment == null ? null : fragment.getView();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not shown adds nothing, and neither do its children. Each visible
        // TextView adds its text followed by " | ".
        if (!view.isShown()) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Taps the action button of the row that shows this card name, then waits for the confirmation; returns its id. */
    private static String act(RFIDListActivity cards, int position, String cardName) {
        for (View row : tab(cards, position)) {
            // The card name must match exactly. The card ID text is read before the click, and the
            // method then waits up to 1000 ms for the confirmation dialog.
            if (((TextView) row.findViewById(R.id.textViewCardName)).getText().toString().equals(cardName)) {
                String hex = ((TextView) row.findViewById(R.id.textViewCardID)).getText().toString();
                row.findViewById(R.id.buttonAction).performClick();
                Host.run(1000, () -> Host.dialog() != null);
                return hex;
            }
        }
        // If no row shows the name, the test fails and names the missing card.
        throw new AssertionError("no row " + cardName);
    }

    @Test
    public void activateACardThenReportItLost() {
        MainActivity main = signIn(newDriver(1000));
        // One card of each kind is ordered, and confirming the order dialog leads to
        // RFIDListActivity.
        RFIDOrderTest.orderToNewAddress(RFIDOrderTest.openOrderScreen(main), 1, 1);
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        int limit = AppConfig.LIST_LIMIT;
        // With one card per page, the two not-activated cards span two pages. The saved limit is
        // restored in finally, because the field is static and shared with other tests.
        AppConfig.LIST_LIMIT = 1;
        try {
            RFIDListActivity cards = Host.waitFor(RFIDListActivity.class, 3000);
            assertTrue(texts(cards, 0).contains("There are no Activated RFID cards in your account."));

            // One card a page: the second page loads when the list's end shows.
            String notActivated = texts(cards, 1);
            assertTrue(notActivated, notActivated.contains("RFID card | ") && notActivated.contains("Other card | "));
            String hex = act(cards, 1, "RFID card");
            assertTrue(Host.texts(cards).contains("Do you want to activate this RFID card?"));
            pressDialog(AlertDialog.BUTTON_POSITIVE);
            Host.run(3000, () -> "RFID card activated successfully".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("RFID card activated successfully", ShadowToast.getTextOfLatestToast());
            // Once activated, the card no longer appears in the not-activated tab.
            assertFalse(texts(cards, 1).contains(hex));

            String activated = texts(cards, 0);
            // In the activated tab, the row reads the card ID, then "Activated", then the "Report
            // lost card" button.
            assertTrue(activated, activated.contains(hex + " | Activated | Report lost card"));
            act(cards, 0, "RFID card");
            assertTrue(Host.texts(cards).contains("Do you want to report this RFID card as lost?"));
            pressDialog(AlertDialog.BUTTON_POSITIVE);
            Host.run(3000, () -> "RFID card deactivated successfully".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("RFID card deactivated successfully", ShadowToast.getTextOfLatestToast());

            String deactivated = texts(cards, 2);
            // A card reported lost moves to the deactivated tab and shows no action label.
            assertTrue(deactivated, deactivated.contains(hex + " | Deactivated | "));
            assertFalse(deactivated.contains("Report lost card"));
        } finally {
            AppConfig.LIST_LIMIT = limit;
        }
    }

    /** Takes the device's networks off line or back on line, as the app's network check sees them. */
    static void online(boolean online) {
        // Every NetworkInfo the ConnectivityManager returns is set through its Robolectric shadow,
        // so any of them the app reads has the given state.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }

    /**
     * Scrolls the list to its end while the stand-in holds its answers back, as a slow network does, so that the next
     * page is asked for and still loading; returns whether the row shown below the last one is the loading row.
     */
    static boolean loadingRowAtEnd(StubServer server, RecyclerView list) {
        synchronized (server) {
            for (int i = 0; i < 2; i++) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                Host.run(300, null);
            }
            // The last adapter position is the loading row only if it is a ViewGroup with a single
            // ProgressBar child. A row that is not laid out gives false. The result is read before
            // the server's lock is released.
            ViewGroup last = (ViewGroup) list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
            return last != null && last.getChildCount() == 1 && last.getChildAt(0) instanceof ProgressBar;
        }
    }

    /** Orders cards (all not activated) and opens their list with this many cards a page. */
    private RFIDListActivity orderCards(int rfid, int fob, int pageSize) {
        // The new driver starts with 5000, and the order is confirmed before the list opens.
        MainActivity main = signIn(newDriver(5000));
        RFIDOrderTest.orderToNewAddress(RFIDOrderTest.openOrderScreen(main), rfid, fob);
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        // The page size is set only after ordering, and callers must restore it.
        AppConfig.LIST_LIMIT = pageSize;
        return Host.waitFor(RFIDListActivity.class, 3000);
    }

    @Test
    public void aPageAskedForOfflineLoadsOnceOnlineBehindALoadingRow() {
        int limit = AppConfig.LIST_LIMIT;
        try {
            // Three plus two gives five cards, so a page size of four leaves one card for a second
            // page.
            RFIDListActivity cards = orderCards(3, 2, 4);
            ((TabLayout) cards.findViewById(R.id.tabLayout)).getTabAt(1).select();
            assertTrue(Host.run(5000, () -> page(cards, 1) != null && page(cards, 1).findViewById(R.id.recyclerView).isShown()));
            RecyclerView list = page(cards, 1).findViewById(R.id.recyclerView);
            // The first page holds exactly four cards.
            assertEquals(4, list.getAdapter().getItemCount());

            online(false);
            list.scrollToPosition(3);
            // Scrolling to the end while offline asks for the next page and is answered with "No
            // internet connection" instead.
            assertTrue(message("No internet connection"));
            online(true);
            // The list is scrolled back to the top so that loadingRowAtEnd's scroll to the end
            // asks for the page again, now online.
            list.scrollToPosition(0);
            Host.run(300, null);
            assertTrue(loadingRowAtEnd(server, list));
            Host.run(2000, null);
            // Within 2000 ms, the fifth card replaces the loading row.
            assertEquals(5, list.getAdapter().getItemCount());
        } finally {
            // The network is restored here as well, so a failure cannot leave later tests offline.
            online(true);
            AppConfig.LIST_LIMIT = limit;
        }
    }
}
