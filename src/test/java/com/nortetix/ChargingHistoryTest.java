/*
 * Checks the charging history screen against the stub server. Each test adds finished sessions for
 * a new driver, signs in and launches ChargingActivityActivity, then reads the list's item count,
 * the bar chart's data and the screen's texts. The period button's popup menu reloads the list for
 * another range. The last two tests control when the server answers, by holding its lock or by
 * wrapping its request dispatcher, to check a late first page and a late next page. Screens are
 * closed after every test.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.nortetix.Utils.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import stubserver.Host;

/** J18 the charging history: periods, paged rows, the spent and kWh graph, one session's details. */
public class ChargingHistoryTest extends AppTestCase {

    @After
    public void close() {
        closeScreens();
    }

    /**
     * Depth-first search of a view tree for the first view of the type, the view itself included,
     * returning null when none matches. It is used to reach the CalendarView inside the
     * custom-period dialog.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static int rows(ChargingActivityActivity history) {
        // The adapter's count, which includes a loading row while a next page is fetched, as the
        // last test counts.
        return ((RecyclerView) history.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private static BarData graph(ChargingActivityActivity history) {
        return ((BarChart) history.findViewById(R.id.barChart)).getData();
    }

    /**
     * The current time minus the days, so custom ranges follow the day the test runs.
     */
    private static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -days);
        return day;
    }

    @Test
    public void historyOfAPeriodWithItsGraphOpensOneSession() {
        String email = newDriver(100000);
        // Judging by the periods checked below, the fourth argument is the session's age in days.
        // At 2, 10 and 40 days, the last 7 days hold BLR101 alone, the last 30 days add BLR102,
        // and the range from 45 to 35 days ago holds only BLR201.
        server.addFinishedSession(email, "BLR101", 0, 2, 30);
        server.addFinishedSession(email, "BLR102", 0, 10, 60);
        server.addFinishedSession(email, "BLR201", 0, 40, 15);
        signIn(email);
        ChargingActivityActivity history = Host.launch(ChargingActivityActivity.class, new Intent());
        assertTrue(shows("BLR101", 3000));
        assertEquals(str(R.string.last_7_days), text(R.id.buttonPeriod));
        assertEquals(1, rows(history));
        assertTrue(Host.texts(history).contains("00:30:00") && Host.texts(history).contains("₹460.00"));
        // One bar entry per day of the 7-day period; the spent graph peaks at the ₹460 of the
        // single session.
        assertEquals(7, graph(history).getEntryCount());
        assertTrue(graph(history).getDataSetByIndex(0).getLabel().startsWith(str(R.string.spent)));
        assertEquals(460, graph(history).getYMax(), 0.01);

        click(history, R.id.buttonKwh);
        Host.run(300, null);
        // The kWh button swaps in the energy data set, whose peak is 25; the spent button swaps
        // back to the 460 peak.
        assertEquals(str(R.string.kwh), graph(history).getDataSetByIndex(0).getLabel());
        assertEquals(25, graph(history).getYMax(), 0.01);
        click(history, R.id.buttonSpent);
        Host.run(300, null);
        assertEquals(460, graph(history).getYMax(), 0.01);

        click(history, R.id.buttonPeriod);
        choose(R.id.nav_last_30_days);
        assertTrue(Host.run(3000, () -> rows(history) == 2));
        assertEquals(str(R.string.last_30_days), text(R.id.buttonPeriod));
        assertTrue(Host.texts(history).contains("BLR102"));

        click(history, R.id.buttonPeriod);
        choose(R.id.nav_custom);
        Host.run(300, null);
        CalendarView calendar = find(Host.dialog().getWindow().getDecorView(), CalendarView.class);
        // CalendarView has no getter for its date listener, so reflection reads it from the view's
        // internal delegate. Calling it imitates tapping a day.
        CalendarView.OnDateChangeListener tap = ReflectionHelpers.getField(ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        // The first tap sets the start of the range and the second its end; the dialog's OK then
        // reloads the list.
        for (Calendar day : new Calendar[]{daysAgo(45), daysAgo(35)}) {
            tap.onSelectedDayChange(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        }
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.run(3000, () -> Host.texts(history).contains("BLR201")));
        assertEquals(1, rows(history));
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        // The button then shows the range as "MMM dd, yyyy - MMM dd, yyyy" in the default locale.
        assertEquals(format.format(daysAgo(45).getTime()) + " - " + format.format(daysAgo(35).getTime()), text(R.id.buttonPeriod));

        ((RecyclerView) history.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Tapping the row opens that session's details screen, whose station, energy and total are
        // read next.
        assertTrue(Host.waitFor(ChargingActivityInfoActivity.class, 3000) != null);
        assertEquals("BLR201", text(R.id.textViewStationId));
        assertEquals("30.00 " + str(R.string.kwh), text(R.id.textViewEnergy));
        assertEquals("₹675.00", text(R.id.textViewTotal));
    }

    @Test
    public void anEmptyDefaultPeriodKeepsThePeriodButtonForAnOlderSession() {
        String email = newDriver(100000);
        server.addFinishedSession(email, "BLR102", 0, 20, 60);
        signIn(email);
        ChargingActivityActivity history = Host.launch(ChargingActivityActivity.class, new Intent());
        // Nothing lies in the default 7 days, yet the period button stays visible so a longer
        // period can still be chosen.
        assertTrue(shows(str(R.string.record_not_found), 3000));
        assertTrue(history.findViewById(R.id.buttonPeriod).isShown());
        click(history, R.id.buttonPeriod);
        choose(R.id.nav_last_30_days);
        assertTrue(Host.run(3000, () -> rows(history) == 1));
        assertTrue(Host.texts(history).contains("BLR102"));
    }

    @Test
    public void rowsArriveInPagesOfFifty() {
        String email = newDriver(100000);
        // 51 sessions need two pages of fifty.
        for (int i = 0; i < 51; i++) server.addFinishedSession(email, "BLR102", 0, 1, 10);
        signIn(email);
        ChargingActivityActivity history = Host.launch(ChargingActivityActivity.class, new Intent());
        assertTrue(Host.run(5000, () -> rows(history) == 51));
        // Running on another half second checks that no further request adds duplicate rows: the
        // count must stay 51.
        Host.run(500, null);
        assertEquals(51, rows(history));
    }

    @Test
    public void aFirstPageArrivingWhileTheAppIsInTheBackgroundShowsItsGraphOnReturn() {
        String email = newDriver(100000);
        server.addFinishedSession(email, "BLR101", 0, 2, 30);
        signIn(email);
        ChargingActivityActivity history;
        ActivityController<? extends Activity> controller = null;
        synchronized (server) { // the stand-in answers the first page only once the app is in the background
            history = Host.launch(ChargingActivityActivity.class, new Intent());
            for (ActivityController<? extends Activity> opened : Host.opened) {
                // The screen is paused and stopped inside the lock, so the answer to its first
                // page can only arrive while it is in the background.
                if (opened.get() == history) controller = opened.pause().stop();
            }
        }
        // Gives the app time to receive and handle the first page while stopped.
        Host.run(1500, null);
        // After restart and resume, the page that arrived in the background must still appear,
        // with 7 graph entries for the default period.
        controller.restart().resume();
        assertTrue(Host.run(3000, () -> Host.texts(history).contains("BLR101")));
        assertEquals(7, graph(history).getEntryCount());
    }

    @Test
    public void aNextPageStillLoadingWhenThePeriodChangesStaysOutOfTheNewList() {
        String email = newDriver(100000);
        server.addFinishedSession(email, "BLR301", 0, 25, 10);
        server.addFinishedSession(email, "BLR201", 0, 20, 10);
        server.addFinishedSession(email, "BLR101", 0, 1, 10);
        // The page size is static and shared by the whole process, so it is saved here and
        // restored in finally.
        int limit = AppConfig.LIST_LIMIT;
        AppConfig.LIST_LIMIT = 2;
        // the stand-in holds its answer to the first second-page request until released
        MockWebServer web = ReflectionHelpers.getField(server, "web");
        // The server's own dispatcher is kept, so it answers every request once the wrapper has
        // decided whether to wait.
        Dispatcher api = web.getDispatcher();
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean held = new AtomicBoolean();
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Only the first history request with start=1 waits, for at most 10 s;
                // compareAndSet lets every later one through at once.
                if (request.getPath().contains("chargingActivity?") && "1".equals(request.getRequestUrl().queryParameter("start"))
                        && held.compareAndSet(false, true)) release.await(10, TimeUnit.SECONDS);
                return api.dispatch(request);
            }
        });
        try {
            signIn(email);
            ChargingActivityActivity history = Host.launch(ChargingActivityActivity.class, new Intent());
            assertTrue(shows("BLR101", 3000));
            click(history, R.id.buttonPeriod);
            choose(R.id.nav_last_30_days);
            assertTrue(Host.run(3000, () -> held.get() && rows(history) == 3)); // two rows of the 30 days and the loading row
            click(history, R.id.buttonPeriod);
            choose(R.id.nav_last_7_days);
            // Switching back to 7 days while that page is held gives a list with BLR101 as its
            // only row.
            assertTrue(Host.run(3000, () -> rows(history) == 1 && Host.texts(history).contains("BLR101")));
            // Once the held page is released, the list must still hold one row after a second and
            // no BLR301, so a page of the old period is not mixed into the new list.
            release.countDown();
            Host.run(1000, null);
            assertEquals(1, rows(history));
            assertTrue(Host.texts(history), Host.texts(history).contains("BLR101") && !Host.texts(history).contains("BLR301"));
        } finally {
            // Releasing again in finally frees the server thread if an assertion failed before the
            // first release; countDown on a latch already at zero does nothing.
            release.countDown();
            web.setDispatcher(api);
            AppConfig.LIST_LIMIT = limit;
        }
    }
}
