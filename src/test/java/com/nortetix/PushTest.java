/*
 * Tests hand push data straight to MyFirebaseMessagingService as Firebase would, and read the
 * resulting notifications from Robolectric's NotificationManager shadow. They tap those
 * notifications through their content intents and wait for the screen each one opens. Actions that
 * refresh data or end the session are checked through broadcasts, the server's token state and the
 * stored credentials, with no notification expected.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.nortetix.Class.User;
import com.nortetix.Utils.DataProcessor;
import com.nortetix.Utils.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Host;

/** J33: push messages as Firebase delivers them to the app's messaging service; their notifications and taps. */
public class PushTest extends AppTestCase {

    /**
     * The application context is used to reach system services and to inflate notification views.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each message carries the action and the signed-in User.userId, followed by the key and value
     * pairs in more. more must have an even length, or the loop reads past its end. A new service
     * is set up for each message, then the app gets 200 ms to act on it.
     */
    private void push(String action, String... more) {
        Map<String, String> data = new HashMap<>();
        data.put("action", action);
        data.put("userId", String.valueOf(User.userId));
        for (int i = 0; i < more.length; i += 2) data.put(more[i], more[i + 1]);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("to").setData(data).build());
        Host.run(200, null);
    }

    private List<Notification> notifications() {
        // This returns every notification posted so far, so counts grow across pushes within a
        // test.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The posted notification that reads this text, or null. */
    private Notification posted(String text) {
        for (Notification notification : notifications()) {
            // The notification's text must equal the given text exactly; notifications without
            // text are skipped.
            CharSequence shown = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (shown != null && shown.toString().equals(text)) return notification;
        }
        return null;
    }

    private static void tap(Notification notification) throws PendingIntent.CanceledException {
        // Sending the content intent starts what a tap on the notification would start.
        notification.contentIntent.send();
    }

    @Test
    public void eachActionShowsItsNotificationAndItsTapOpensItsScreen() throws Exception {
        signIn(newDriver(500));

        // The body says "RFID activated", but the posted text differs, so the app writes its own
        // text for this action.
        push("RFID Activated", "body", "RFID activated", "refId", "");
        Notification rfid = posted("Your RFID card has been activated successfully.");
        assertNotNull(rfid);
        assertEquals("Nortetix", rfid.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The refId JSON carries the direction and amount: "500" is shown as ₹500.00, and "75.5"
        // below as ₹75.50.
        push("Transaction", "refId", "{\"behaviour\":\"credit\",\"amount\":\"500\"}");
        Notification credit = posted("₹500.00 has been credited to your wallet.");
        assertNotNull(credit);
        push("Transaction", "refId", "{\"behaviour\":\"debit\",\"amount\":\"75.5\"}");
        assertNotNull(posted("₹75.50 has been debited from your wallet."));
        // The HTML entity &#8377; in the body is decoded to ₹ in the posted text.
        push("Low Balance", "body", "Your wallet balance is low: &#8377;120.00", "refId", "");
        assertNotNull(posted("Your wallet balance is low: ₹120.00"));
        push("Notify Me", "refId", "{\"stationId\":101,\"referNo\":\"BLR101\"}");
        Notification available = posted("Station BLR101 is available now.");
        assertNotNull(available);
        push("Reservation", "refId", "{\"stationId\":102,\"referNo\":\"BLR102\"}");
        assertNotNull(posted("Station BLR102 is reserved for you."));
        // Six pushes produce six notifications; none replaces another.
        assertEquals(6, notifications().size());

        // A refId the action needs but cannot be read posts nothing.
        push("Notify Me", "refId", "not json");
        assertEquals(6, notifications().size());

        tap(rfid);
        assertNotNull(Host.waitFor(RFIDListActivity.class, 15000));
        tap(credit);
        assertNotNull(Host.waitFor(WalletActivity.class, 15000));
        tap(available);
        StationInfoActivity station = Host.waitFor(StationInfoActivity.class, 15000);
        // The stationId from the tapped notification's refId, 101, is passed to the station screen
        // as an int extra.
        assertEquals(101, station.getIntent().getIntExtra("stationId", 0));
        // its ports arrive before the test ends (an answer after it would reach the next test), and leaving stops its polling
        assertTrue(Host.run(5000, () -> ((RecyclerView) station.findViewById(R.id.recyclerViewPort)).getChildCount() > 0));
        pauseTop();
    }

    @Test
    public void sessionEndShowsTheRichNotification() throws Exception {
        signIn(newDriver(500));
        // The "extra" JSON holds the session details, with the key "currenySymbol" spelled as the
        // app reads it. The greeting "Remote" becomes the sentence about a remote stop, and
        // finalCost "230" is shown as ₹230.00.
        push("Charging Session", "body", "Session ended", "refId", "", "extra",
                "{\"greetings\":\"Remote\",\"sessionId\":\"S-77\",\"referNo\":\"BLR101\",\"connectorName\":\"CCS2\","
                        + "\"energyDelivered\":\"12.50 kWh\",\"duration\":\"00:45:00\",\"finalCost\":\"230\",\"currenySymbol\":\"&#8377;\"}");
        assertEquals(1, notifications().size());
        Notification session = notifications().get(0);
        // The expanded RemoteViews are inflated under a throwaway FrameLayout so that their
        // TextViews can be read.
        View expanded = session.bigContentView.apply(app, new FrameLayout(app));
        assertEquals("Your charging session was stopped remotely.", text(expanded, R.id.textViewGreetings));
        assertEquals(": BLR101", text(expanded, R.id.textViewStationId));
        assertEquals(": CCS2", text(expanded, R.id.textViewPortId));
        assertEquals(": 12.50 kWh", text(expanded, R.id.textViewEnergyDelivered));
        assertEquals(": ₹230.00", text(expanded, R.id.textViewFinalCost));
        assertEquals(": 00:45:00", text(expanded, R.id.textViewDuration));

        // Without the session details the server's text is shown as a simple notification.
        push("Charging Session", "body", "No energy is being consumed, either car is fully charged or charging session might be interrupted.", "refId", "");
        // Without the extra JSON, the server's body is posted as a simple notification, with its
        // wording replaced by the app's own.
        assertNotNull(posted("No energy is being consumed. Your car may be fully charged or the charging session may have been interrupted."));

        tap(session);
        ChargingSessionActivity opened = Host.waitFor(ChargingSessionActivity.class, 15000);
        // Tapping the rich notification opens the session screen with the sessionId from the extra
        // JSON, "S-77".
        assertEquals("S-77", opened.getIntent().getStringExtra("sessionId"));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void stationStatusRefreshesThePortsSilently() {
        MainActivity main = signIn(newDriver(500));
        main.startActivity(new Intent(main, StationInfoActivity.class).putExtra("stationId", 101));
        Host.waitFor(StationInfoActivity.class, 5000);
        assertTrue(shows("MG Road Fast Charger", 5000));
        // Another screen on top stops the screen's own polling; the push alone refreshes its ports.
        main.startActivity(new Intent(main, HelpActivity.class));
        Host.waitFor(HelpActivity.class, 3000);
        // The count before the push is kept, so only broadcasts sent after it can satisfy the
        // check below.
        int before = portUpdates();

        push("Station Status", "refId", "{\"stationId\":101,\"referNo\":\"BLR101\"}");
        assertTrue(Host.run(3000, () -> portUpdates() > before));
        // A station status push must refresh the ports without posting any notification.
        assertEquals(0, notifications().size());
    }

    private int portUpdates() {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // A broadcast counts when its action is StationInfoActivity's class name and its
            // referNo is BLR101. The shadow keeps every broadcast sent so far, so the count only
            // grows.
            if (StationInfoActivity.class.getName().equals(intent.getAction()) && "BLR101".equals(intent.getStringExtra("referNo"))) count++;
        }
        return count;
    }

    @Test
    public void accountUpdatedOrDeletedForcesTheLogout() {
        signIn(newDriver(500));
        // The token is kept so that the server can be asked afterwards whether it was revoked.
        String token = User.token;
        push("User Account Updated", "body", "", "refId", "");
        AutoLogoutActivity logout = Host.waitFor(AutoLogoutActivity.class, 3000);
        assertTrue(Host.texts(logout).contains("Your account details have been changed. Please log in again."));
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(5000, logout::isDestroyed);
        // Logging out clears the stored email to an empty string, ends the session, revokes the
        // token on the server and posts no notification.
        assertEquals("", new DataProcessor(app).getLoginCredentials().email);
        assertFalse(User.session());
        assertFalse(server.tokenValid(token));
        assertEquals(0, notifications().size());

        signIn(newDriver(500));
        push("User Account Deleted", "body", "", "refId", "");
        // Deletion is announced with its own text within 3000 ms.
        assertTrue(shows("Your account has been deleted. You have been logged out.", 3000));
    }
}
