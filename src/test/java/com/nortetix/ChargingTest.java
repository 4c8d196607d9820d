/*
 * Drives the charging screens against the stub server from AppTestCase and asserts what the port
 * screen, session screen, server balance and charger-issue log show. Commands reach the charger
 * either through the app's buttons or directly through ocpp. The stub's clock is shifted with
 * advanceMinutes so energy and cost accrue without real waiting. Any test that shifts the clock or
 * leaves a transaction open undoes both in a finally block, because station BLR101, connector 1011
 * and the clock are reused across tests. The last test points the static AppConfig.WS_URL at a
 * dead or silent socket and restores it afterwards.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.nortetix.Class.ChargingSession;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import stubserver.Host;

/** J15 start charging on a port, J16 follow and stop the live session, J21 refused commands report the charger issue. */
public class ChargingTest extends AppTestCase {

    /**
     * Runs after each test, including failed ones, so screens opened there are closed before the
     * next test starts.
     */
    @After
    public void close() {
        closeScreens();
    }

    /**
     * Builds an OCPP call frame (message type 2, unique id "t", the action, then the payload) and
     * passes it to the single-argument ocpp, returning its reply so callers can look for
     * "Accepted". Every payload value, connectorId and userId included, goes out as a quoted
     * string, and the mobile number serves as the idTag.
     */
    private String ocpp(String action, String referNo, int portId, int userId, String mobile) {
        return ocpp("[2,\"t\",\"" + action + "\",{\"connectorId\":\"" + portId + "\",\"idTag\":\"" + mobile + "\",\"StationID\":\"" + referNo
                + "\",\"userId\":\"" + userId + "\",\"orgId\":\"18\",\"version\":\"v2\"}]");
    }

    @Test
    public void startChargingOnAPortTurnsItToChargingAndStopsThere() {
        // A balance of 1000 clears the ₹750.00 minimum that refusedStartsSayWhy runs into, and it
        // covers what this session costs.
        signIn(newDriver(1000));
        PortActivity port = openPort(101, 0);
        // Before anything is pressed, the port screen shows the port as available.
        assertTrue(Host.texts(port).contains(str(R.string.available)));

        click(port, R.id.buttonAction);
        // The progress dialog is up while the start command is in flight; once it is accepted, the
        // button reads Stop charging and the status reads in use.
        assertTrue(Alert.progressDialog.isShowing());
        assertTrue(shows(str(R.string.stop_charging), 5000));
        assertEquals(str(R.string.inuse), text(R.id.textViewPortStatus));
        // The button stays enabled while charging, since the same button is tapped below to stop
        // the session.
        assertTrue(port.findViewById(R.id.buttonAction).isEnabled());

        // Moves the stub clock 30 minutes ahead so the session accrues 25 kWh before it is
        // stopped; the finally block moves it back even if an assertion fails.
        server.advanceMinutes(30);
        try {
            click(port, R.id.buttonAction);
            assertTrue(Host.texts(port).contains(str(R.string.stop_charging_info)));
            // Confirming the stop prompt should bring the port back to available within 5 s.
            pressDialog(AlertDialog.BUTTON_POSITIVE);
            assertTrue(Host.run(5000, () -> text(R.id.textViewPortStatus).equals(str(R.string.available))));
        } finally {
            server.advanceMinutes(-30);
            // Also stops the transaction at the charger, so the port is free even if the app's
            // stop never went through.
            ocpp("RemoteStopTransaction", "BLR101", 1011, User.userId, User.address.mobile);
        }
        // After a stop, the same button offers Start charging again.
        assertEquals(str(R.string.start_charging), text(R.id.buttonAction));
        // 25 kWh at 18/kWh plus the 10 transaction fee
        assertEquals(540, server.balance(User.userId), 2);
    }

    @Test
    public void liveSessionIsFollowedEveryFiveSecondsAndStoppedFromItsScreen() {
        signIn(newDriver(1000));
        ChargingSessionActivity session = Host.launch(ChargingSessionActivity.class, new Intent());
        // With nothing running, the session screen reports that there is no current session.
        assertTrue(shows(str(R.string.item_not_found_in_charging_session), 3000));

        // The transaction is started at the charger rather than through the app, so the session
        // screen has to discover it by itself.
        assertTrue(ocpp("RemoteStartTransaction", "BLR101", 1011, User.userId, User.address.mobile).contains("Accepted"));
        // Tracks how far the clock has moved, so the finally block rolls back exactly that much
        // whichever step fails.
        int minutes = 0;
        try {
            server.advanceMinutes(30);
            minutes += 30;
            // A manual refresh picks the session up at once. At 30 minutes it shows 25 kWh, a cost
            // beginning ₹45 (25 × 18 = 450) and 100 mi of range.
            click(session, R.id.imageButtonRefresh);
            assertTrue(Host.run(3000, () -> text(R.id.textViewStatus).equals(str(R.string.charging))));
            assertTrue(text(R.id.textViewDuration).startsWith("00:30:"));
            assertTrue(text(R.id.textViewKWH).startsWith("25."));
            assertTrue(text(R.id.textViewCost).startsWith("₹45"));
            assertTrue(text(R.id.textViewMiles).matches(str(R.string.range_added_s_mi, "100\\.\\d\\d")));

            // There is no refresh this time, so the duration can only reach 01:00 through the
            // screen's own periodic update; 7 s leaves room for one five-second poll.
            server.advanceMinutes(30);
            minutes += 30;
            assertTrue(Host.run(7000, () -> text(R.id.textViewDuration).startsWith("01:00:")));
            assertTrue(text(R.id.textViewKWH).startsWith("50."));

            // Stopping from the session screen should mark the session completed and disable its
            // stop button.
            click(session, R.id.buttonStopCharging);
            pressDialog(AlertDialog.BUTTON_POSITIVE);
            assertTrue(Host.run(5000, () -> text(R.id.textViewStatus).equals(str(R.string.completed))));
            assertFalse(session.findViewById(R.id.buttonStopCharging).isEnabled());
            // An hour gives 50 kWh. At 18 per kWh that is 900, plus the 10 fee, so a balance of 90
            // is expected, give or take 10.
            assertEquals(1000 - 900 - 10, server.balance(User.userId), 10);
        } finally {
            server.advanceMinutes(-minutes);
            ocpp("RemoteStopTransaction", "BLR101", 1011, User.userId, User.address.mobile);
        }

        // The end-of-session notification opens the session screen with its id, which opens the finished session's details.
        String sessionId = ReflectionHelpers.<ChargingSession>getField(session, "chargingSession").sessionId;
        // The forwarded details screen is waited for up to 5 s.
        Host.launch(ChargingSessionActivity.class, new Intent().putExtra("sessionId", sessionId).putExtra("isNotification", true));
        ChargingActivityInfoActivity info = Host.waitFor(ChargingActivityInfoActivity.class, 5000);
        assertNotNull(info);
        // The details name the station and the 50 kWh delivered over the hour.
        assertEquals("BLR101", text(R.id.textViewStationId));
        assertTrue(text(R.id.textViewEnergy).startsWith("50."));
    }

    @Test
    public void refusedStartsSayWhy() {
        // A balance of 100 is under the ₹750.00 minimum, so the start is refused with that amount
        // in the message.
        signIn(newDriver(100));
        PortActivity port = openPort(101, 0);
        click(port, R.id.buttonAction);
        assertTrue(shows(str(R.string.your_account_balance_low_make_sure_minimum_balance_of_n, "₹750.00"), 5000));
        pressDialog(AlertDialog.BUTTON_POSITIVE);

        // Another driver takes the port before this screen refreshes.
        server.setBalance(User.userId, 1000);
        // The balance is raised first, so the next refusal can only come from the port being busy.
        // The other driver gets a mobile number of its own from unique().
        String mobile = "81" + unique();
        int other = server.addUser("other" + mobile + "@charge.example", mobile, "secret12", true);
        server.setBalance(other, 1000);
        try {
            assertTrue(ocpp("RemoteStartTransaction", "BLR101", 1011, other, mobile).contains("Accepted"));
            // The port screen still shows the port as free, so the tap reaches the server and
            // comes back as port already in use.
            click(port, R.id.buttonAction);
            assertTrue(shows(str(R.string.port_already_in_use), 5000));
        } finally {
            // Ends the other driver's transaction so connector 1011 is free again.
            ocpp("RemoteStopTransaction", "BLR101", 1011, other, mobile);
        }
    }

    @Test
    public void refusedStartOrStopReportsTheChargerIssueAndOffersHelp() {
        signIn(newDriver(1000));
        // The stub reports port 401's station as disconnected, so starting there is refused.
        PortActivity port = openPort(401, 0);
        // Counts the issues already logged, so the wait can tell a new report from earlier ones.
        int reported = server.chargerIssues().size();
        click(port, R.id.buttonAction);
        assertTrue(shows(str(R.string.station_not_connected_to_server), 5000));
        assertTrue(Host.run(3000, () -> server.chargerIssues().size() > reported));
        List<String> issues = server.chargerIssues();
        // The newest report is a JSON body naming the request type, the OCPP response status and
        // the driver's userId as a bare number.
        String issue = issues.get(issues.size() - 1);
        assertTrue(issue.contains("\"requestType\":\"Start Charging\"") && issue.contains("\"OCPPResponseStatus\":\"StationDisconnected\""));
        assertTrue(issue.contains("\"userId\":" + User.userId));

        // Dismissing the refusal opens a help dialog. Its call button should hand an ACTION_DIAL
        // intent for the support number to the system, which Host.external records.
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        Host.dialog().findViewById(R.id.buttonCall).performClick();
        Host.run(300, null);
        Intent dial = Host.external.get(Host.external.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + str(R.string.customer_support_number), dial.getDataString());

        // A second refusal leads to the same help dialog, whose live chat button reports that chat
        // cannot be reached here.
        click(port, R.id.buttonAction);
        assertTrue(shows(str(R.string.station_not_connected_to_server), 5000));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        Host.dialog().findViewById(R.id.buttonLiveChat).performClick();
        assertTrue(shows("Live chat is not reachable here.", 2000));

        // The session ends at the charger while the session screen still shows it charging: the stop is refused.
        assertTrue(ocpp("RemoteStartTransaction", "BLR101", 1011, User.userId, User.address.mobile).contains("Accepted"));
        // The session screen loads while the session is running, and then the charger ends it, so
        // the screen is stale when stop is pressed.
        ChargingSessionActivity session = Host.launch(ChargingSessionActivity.class, new Intent());
        assertTrue(shows(str(R.string.stop_charging), 3000));
        assertTrue(ocpp("RemoteStopTransaction", "BLR101", 1011, User.userId, User.address.mobile).contains("Accepted"));
        click(session, R.id.buttonStopCharging);
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows(str(R.string.charging_session_already_stopped), 5000));
        // The refused stop is reported too, this time as Stop Charging; after dismissing, the help
        // dialog offering live chat appears again.
        assertTrue(Host.run(3000, () -> server.chargerIssues().get(server.chargerIssues().size() - 1).contains("\"requestType\":\"Stop Charging\"")));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertNotNull(Host.dialog().findViewById(R.id.buttonLiveChat));
    }

    @Test
    public void socketFailureAndTheSixtySecondNoAnswerRule() throws Exception {
        signIn(newDriver(1000));
        PortActivity port = openPort(101, 0);
        String wsUrl = AppConfig.WS_URL;
        MockWebServer closed = new MockWebServer();
        closed.start();
        closed.shutdown();
        // The network's central system takes the command, but its answer never comes back.
        List<WebSocket> unanswered = new CopyOnWriteArrayList<>();
        // Accepts the one upgrade it has queued, applies each incoming command to the charger
        // through ocpp and keeps the socket, but never writes a reply.
        MockWebServer silent = new MockWebServer();
        silent.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                ocpp(text);
                unanswered.add(webSocket);
            }
        }));
        try {
            // With the socket pointed at the dead address, the start fails with connection failure
            // and the port stays available.
            AppConfig.WS_URL = closed.url("/").toString().replace("http", "ws");
            click(port, R.id.buttonAction);
            assertTrue(shows(str(R.string.connection_failure), 5000));
            pressDialog(AlertDialog.BUTTON_POSITIVE);
            assertEquals(str(R.string.available), text(R.id.textViewPortStatus));
            // the failure is the answer: the timer that follows sends no status of its own
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertFalse(statusSent(AppConfig.PLANNED));

            // Against the silent server the start gets no answer: the progress dialog must still
            // be showing after 55 s and be gone at 60 s.
            AppConfig.WS_URL = silent.url("/").toString().replace("http", "ws");
            click(port, R.id.buttonAction);
            AlertDialog connecting = Alert.progressDialog;
            // Gives the socket time to connect and deliver the command before fake time is
            // advanced.
            Host.run(300, null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
            assertTrue(connecting.isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertFalse(connecting.isShowing());
            // The command did reach the charger, so the port ends up charging even though no reply
            // came.
            assertTrue(shows(str(R.string.stop_charging), 5000));
            assertEquals(str(R.string.inuse), text(R.id.textViewPortStatus));
            // Closes the kept socket with 1000, the WebSocket normal-closure code.
            unanswered.get(0).close(1000, null);

            // A stop that cannot connect leaves the port in use, and the following 60 s send no
            // REMOVED status either.
            AppConfig.WS_URL = closed.url("/").toString().replace("http", "ws");
            click(port, R.id.buttonAction);
            pressDialog(AlertDialog.BUTTON_POSITIVE);
            assertTrue(shows(str(R.string.connection_failure), 5000));
            assertEquals(str(R.string.inuse), text(R.id.textViewPortStatus));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertFalse(statusSent(AppConfig.REMOVED));
        } finally {
            // WS_URL is static, so it is put back for later tests whatever happened here.
            AppConfig.WS_URL = wsUrl;
            silent.shutdown();
            ocpp("RemoteStopTransaction", "BLR101", 1011, User.userId, User.address.mobile);
        }
    }

    /** Whether a port status update with this status went out to the port screen. */
    private static boolean statusSent(String status) {
        // Searches every broadcast Robolectric recorded for the application, matching the action
        // against PortActivity's class name and the status extra against the given value. Because
        // earlier broadcasts are included, false means none was sent at any point in the test.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (PortActivity.class.getName().equals(intent.getAction()) && status.equals(intent.getStringExtra("status"))) return true;
        }
        return false;
    }
}
