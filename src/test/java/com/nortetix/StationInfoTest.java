/*
 * Opens station and port screens for stub server stations and checks their texts, the live port
 * status refresh, notify me, the hand-off to a navigation app and the poll timing around pause and
 * resume. Tests that shorten AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL or change a port's status
 * restore both in finally, because AppConfig and the server outlive a single test. After every
 * test, leave calls pauseTop.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.nortetix.Utils.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;

public class StationInfoTest extends AppTestCase {

    @After
    public void leave() {
        pauseTop();
    }

    /**
     * Reads the status text of the port row at this position; position 1 is Port 2 in the listing
     * asserted below.
     */
    private static String portStatus(StationInfoActivity info, int position) {
        return ((TextView) row(info.findViewById(R.id.recyclerViewPort), position).findViewById(R.id.textViewPortStatus)).getText().toString();
    }

    @Test
    public void detailsShowTheStationWithItsPortsRefreshedLiveAndATileOpensThePort() {
        // The interval is cut to 300 ms so the status change shows up within the 3 s wait. old
        // stays null until the server is changed, so finally restores only what was changed.
        int interval = AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL;
        AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL = 300;
        String old = null;
        try {
            StationInfoActivity info = openStation(201);
            String texts = Host.texts(info);
            assertTrue(texts, texts.contains("BLR201 | 0.0 | Koramangala Supercharger | 80 Feet Road, Koramangala, Bengaluru 560034 | Accessibility time: 24 Hours"));
            assertTrue(texts, texts.contains("Port 1 | CCS2 | Available | ₹22.00/kWh | Port 2 | GB/T | Unavailable | ₹20.00/kWh | Port 3 | CHAdeMO | Available"));
            assertTrue(texts, texts.contains("Parking price | Free | ADA status | Yes | Transaction fee: ₹15.00"));

            // Port 2012 is the one shown second, as Port 2 (Unavailable); setPortStatus returns
            // its previous status for the restore.
            old = server.setPortStatus(2012, "Available");
            assertTrue(Host.run(3000, () -> portStatus(info, 1).equals("Available")));

            // Row 2 is Port 3 (CHAdeMO), the port whose details are expected on PortActivity.
            row(info.findViewById(R.id.recyclerViewPort), 2).performClick();
            assertNotNull(Host.waitFor(PortActivity.class, 5000));
            assertTrue(Host.texts(Host.top()), shows("Port 3 | Level 4 | CHAdeMO | Available", 3000));
        } finally {
            AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL = interval;
            if (old != null) server.setPortStatus(2012, old);
        }
    }

    @Test
    public void paidParkingHoursAndNoteShowAndNavigateHandsTheStationToTheNavigationApp() {
        StationInfoActivity info = openStation(301);
        String texts = Host.texts(info);
        assertTrue(texts, texts.contains("Accessibility time: 08:00 AM - 08:00 PM"));
        assertTrue(texts, texts.contains("Parking price | ₹30.00/hr | Visitor parking | ADA status | No | Transaction fee: ₹0.00 | * Gate 2, visitor parking"));

        // The navigate button must hand a google.navigation query with the station's latitude and
        // longitude to another app, as recorded in Host.external.
        click(info, R.id.imageButtonNavigate);
        Host.run(300, () -> !Host.external.isEmpty());
        assertEquals("google.navigation:q=12.9698,77.75", Host.external.get(0).getDataString());
    }

    @Test
    public void notifyMeIsOfferedWhileAnotherDriverChargesAndIsAskedOnce() {
        // Station 101 is expected to offer notify me; after one request the button hides and the
        // toast confirms it.
        StationInfoActivity info = openStation(101);
        assertTrue(Host.run(3000, () -> info.findViewById(R.id.imageButtonNotifyMe).isShown()));
        click(info, R.id.imageButtonNotifyMe);
        assertTrue(Host.run(3000, () -> "You will be notified".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(info.findViewById(R.id.imageButtonNotifyMe).isShown());

        // Reopening with the same intent checks that the request is remembered: the button must
        // stay hidden on the new screen as well.
        info.finish();
        Host.launch(StationInfoActivity.class, info.getIntent());
        StationInfoActivity again = Host.find(StationInfoActivity.class);
        Host.run(3000, () -> again.findViewById(R.id.scrollView).isShown());
        // Waits a little longer so a button that appeared late would be caught by the check.
        Host.run(500, null);
        assertFalse(again.findViewById(R.id.imageButtonNotifyMe).isShown());
    }

    @Test
    public void navigateWithoutANavigationAppSaysSo() {
        StationInfoActivity info = openStation(301);
        // With checkActivities(true), Robolectric's startActivity throws ActivityNotFoundException
        // when no activity matches, so the no-app message is expected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(info, R.id.imageButtonNavigate);
        assertTrue(shows(str(R.string.no_navigation_app), 2000));
    }

    /** Midway between two polls of the top screen (answers logged under the tag), pauses and resumes it; returns the millis to its next poll. */
    static long nextPollAfterPauseAndResume(String tag) {
        // Counts the logged poll answers, then waits for one more, so the pause below starts just
        // after a poll.
        int polled = ShadowLog.getLogsForTag(tag).size();
        Host.run(5000, () -> ShadowLog.getLogsForTag(tag).size() > polled);
        // A null condition makes Host.run a plain wait, here of half an interval. Worked case:
        // with 1000 ms, the pause falls 500 ms after a poll, so a poll still pending from before
        // the pause would log about 500 ms after resume and fail the caller's lower bound of 1000.
        Host.run(AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL / 2, null);
        int before = ShadowLog.getLogsForTag(tag).size();
        long resumed = System.currentTimeMillis();
        // Only the top activity's controller is paused and resumed at once, like a quick leave and
        // return.
        for (ActivityController<? extends Activity> controller : Host.opened) {
            if (controller.get() == Host.top()) controller.pause().resume();
        }
        Host.run(5000, () -> ShadowLog.getLogsForTag(tag).size() > before);
        // The time from resume to the next logged poll answer.
        return System.currentTimeMillis() - resumed;
    }

    @Test
    public void aQuickPauseAndResumeLeavesOnePollingChainOnTheStationAndPortScreens() {
        int interval = AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL;
        AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL = 1000;
        try {
            StationInfoActivity info = openStation(201);
            // ocppActiveTransaction is the tag under which each poll answer is logged.
            long next = nextPollAfterPauseAndResume("ocppActiveTransaction");
            // The next poll must come at least one interval after resume, and within 4 s, so
            // neither an early poll nor a stopped chain passes.
            assertTrue(String.valueOf(next), next >= 1000 && next < 4000);

            // Row 0 opens PortActivity, whose polling must keep the same timing after a pause and
            // resume.
            row(info.findViewById(R.id.recyclerViewPort), 0).performClick();
            assertNotNull(Host.waitFor(PortActivity.class, 5000));
            next = nextPollAfterPauseAndResume("ocppActiveTransaction");
            assertTrue(String.valueOf(next), next >= 1000 && next < 4000);
        } finally {
            AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL = interval;
        }
    }

    @Test
    public void portScreensStartedWithoutTheirPortClose() {
        // Android takes a screen that finished in its create straight to its destroy.
        assertTrue(Robolectric.buildActivity(PortActivity.class, new Intent()).create().get().isFinishing());
        // The same holds for the guest port screen started with no port.
        assertTrue(Robolectric.buildActivity(GuestPortActivity.class, new Intent()).create().get().isFinishing());
    }
}
