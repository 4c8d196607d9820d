/*
 * Starts FullscreenActivity against the stub server and checks where each kind of start ends. A
 * launcher start copies the server config into AppConfig and reaches a signed-in MainActivity. A
 * required version above the app's only offers the store. A refused stored login ends on
 * PreLoginActivity. A station link routes to the guest or the signed-in station screens, and
 * notification extras open their screen above MainActivity. Credentials are written through
 * DataProcessor before a launch, and screens are looked up in Host.opened, which still lists
 * activities that have finished.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.nortetix.Class.LoginCredentials;
import com.nortetix.Class.User;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.DataProcessor;
import com.nortetix.Utils.Notifications;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Host;

/** The start (FullscreenActivity): config, forced update, auto-login, deep links and notification taps. */
public class StartJobsTest extends AppTestCase {

    /**
     * The intent a home-screen tap sends; used wherever a start should carry no link or
     * notification extras.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    /**
     * Writes the pair into the DataProcessor store before a launch. The password need not be the
     * account's, which the refused-login test relies on.
     */
    private static void storeCredentials(String email, String password) {
        LoginCredentials credentials = new LoginCredentials();
        credentials.email = email;
        credentials.password = password;
        new DataProcessor(RuntimeEnvironment.getApplication()).setLoginCredentials(credentials);
    }

    /** The intent of the newest activity of this type that was opened (it may have finished since), or null. */
    private static Intent openedWith(Class<? extends Activity> type) {
        // Scans from the end, so when one type was opened more than once, the intent of the latest
        // is returned.
        for (int i = Host.opened.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = Host.opened.get(i);
            if (type.isInstance(controller.get())) return controller.get().getIntent();
        }
        return null;
    }

    @Test
    public void startLoadsTheConfigAndSignsInWithStoredCredentials() {
        // Zeroes these fields first, so the assertions below can only pass if this start loads
        // them again rather than keeping an earlier test's values.
        AppConfig.CGST = AppConfig.SGST = AppConfig.RFID_PRICE = AppConfig.FOB_PRICE = AppConfig.PAY_AS_YOU_GO_PROCESSING_FEE = 0d;
        AppConfig.RFID_FOB_LIMIT_PER_ORDER = 0;
        // newDriver returns the new account's email, which must later equal User.email.
        String email = newDriver(100);

        MainActivity main = signIn(email);

        assertNotNull(main);
        assertTrue(User.session());
        assertEquals(email, User.email);
        // These figures must match the config the stub server answers with.
        assertEquals(9d, AppConfig.CGST, 0);
        assertEquals(9d, AppConfig.SGST, 0);
        assertEquals(200d, AppConfig.RFID_PRICE, 0);
        assertEquals(150d, AppConfig.FOB_PRICE, 0);
        assertEquals(10d, AppConfig.PAY_AS_YOU_GO_PROCESSING_FEE, 0);
        assertEquals(500d, AppConfig.PAY_AS_YOU_PREE_AUTHORIZATION_AMOUNT, 0);
        assertEquals(10, AppConfig.RFID_FOB_LIMIT_PER_ORDER);
    }

    @Test
    public void aNewerRequiredVersionBlocksTheStartUntilTheStoreIsOpened() {
        // Credentials are stored so a start could go on to MainActivity; the null checks show that
        // the version gate stops it.
        storeCredentials(newDriver(0), "secret12");
        // A required version of "2" is what brings up the update prompt asserted below; finally
        // puts "1" back so other tests sharing the server are not blocked.
        server.setAppVersion("2");
        try {
            Host.launch(FullscreenActivity.class, LAUNCHER);
            assertTrue(shows("A new version of Nortetix is available on the store", 10000));
            // An extra half second gives a start that wrongly went past the dialog time to open
            // MainActivity before the null check.
            Host.run(500, null);
            assertNull(Host.find(MainActivity.class));

            ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // After the positive button, the only intent handed outside the app must be the store
            // page for com.nortetix, and MainActivity must still be absent.
            Host.run(300, null);

            assertEquals(1, Host.external.size());
            assertEquals(Intent.ACTION_VIEW, Host.external.get(0).getAction());
            assertEquals("market://details?id=com.nortetix", Host.external.get(0).getDataString());
            assertNull(Host.find(MainActivity.class));
        } finally {
            server.setAppVersion("1");
        }
    }

    @Test
    public void storedCredentialsTheServerRefusesLeadToTheSignedOutLanding() {
        String email = newDriver(0);
        // Other tests sign newDriver accounts in with "secret12", so this different password makes
        // the stored login fail.
        storeCredentials(email, "changed-elsewhere");
        Host.launch(FullscreenActivity.class, LAUNCHER);
        assertNotNull(Host.waitFor(PreLoginActivity.class, 10000));
        assertNull(Host.find(MainActivity.class));

        // Second case: after setAccount changes the account on the server, even the matching
        // password must end on PreLoginActivity.
        server.setAccount(email, true, "Admin");
        storeCredentials(email, "secret12");
        Host.launch(FullscreenActivity.class, LAUNCHER);
        assertNotNull(Host.waitFor(PreLoginActivity.class, 10000));
        assertNull(Host.find(MainActivity.class));
    }

    @Test
    public void aDeepLinkOpensTheStationSignedInOrAsAGuest() {
        // The last path segment, BLR101, must come through as the refer number, and 101 as the
        // station id.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://charge.nortetix.example/station/BLR101"));

        Host.launch(FullscreenActivity.class, link);
        // Waits for the end of the guest chain; the checks that follow read extras from
        // GuestActivity and GuestStationInfoActivity and need PreLoginActivity to have opened too.
        assertTrue(Host.run(10000, () -> openedWith(GuestStationInfoActivity.class) != null));
        assertEquals("BLR101", openedWith(GuestActivity.class).getStringExtra("stationReferNo"));
        assertEquals(101, openedWith(GuestStationInfoActivity.class).getIntExtra("stationId", 0));
        assertNotNull(openedWith(PreLoginActivity.class));

        // Host.reset is relied on to clear the recorded screens, so the signed-in run's lookups
        // cannot find the guest run's activities.
        Host.reset();
        storeCredentials(newDriver(0), "secret12");
        Host.launch(FullscreenActivity.class, new Intent(link));
        assertTrue(Host.run(10000, () -> openedWith(StationInfoActivity.class) != null));
        assertEquals("BLR101", openedWith(MainActivity.class).getStringExtra("stationReferNo"));
        assertEquals(101, openedWith(StationInfoActivity.class).getIntExtra("stationId", 0));
        // Signed in, the guest path must not be taken at all.
        assertNull(openedWith(GuestActivity.class));
    }

    @Test
    public void aTappedNotificationOpensItsScreenOverTheMainScreen() {
        String email = newDriver(0);
        // Each row holds an action, its refId (a JSON station for NOTIFY_ME, a session id, or
        // empty) and the screen it must open.
        Object[][] taps = {
                {Notifications.NOTIFY_ME, "{\"stationId\":102,\"referNo\":\"BLR102\"}", StationInfoActivity.class},
                {Notifications.CHARGING_SESSION, "50123", ChargingSessionActivity.class},
                {Notifications.LOW_BALANCE, "", WalletActivity.class},
                {Notifications.RFID_ACTIVATED, "", RFIDListActivity.class},
        };
        for (Object[] tap : taps) {
            // Every row starts from a reset Host with freshly stored credentials, so one row's
            // screens cannot satisfy the next row's checks.
            Host.reset();
            storeCredentials(email, "secret12");
            // The tapped notification is imitated by the extras action, userId and refId on an
            // explicit intent to FullscreenActivity.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenActivity.class)
                    .putExtra("action", (String) tap[0]).putExtra("userId", User.userId).putExtra("refId", (String) tap[1]);
            Host.launch(FullscreenActivity.class, intent);
            @SuppressWarnings("unchecked") Class<? extends Activity> screen = (Class<? extends Activity>) tap[2];
            assertTrue((String) tap[0], Host.run(10000, () -> openedWith(screen) != null));
            // Positions in Host.opened give the order of opening: MainActivity must be present,
            // and the target must come after it, that is above it.
            int main = Host.opened.indexOf(find(MainActivity.class)), top = Host.opened.indexOf(find(screen));
            assertTrue((String) tap[0], main >= 0 && top > main);
            // Worked case: the NOTIFY_ME refId carries stationId 102, which must arrive as the int
            // extra stationId.
            if (screen == StationInfoActivity.class) assertEquals(102, openedWith(screen).getIntExtra("stationId", 0));
            if (screen == ChargingSessionActivity.class) {
                assertEquals("50123", openedWith(screen).getStringExtra("sessionId"));
                assertTrue(openedWith(screen).getBooleanExtra("isNotification", false));
            }
        }
    }

    /**
     * Returns the oldest controller whose activity is of the type, or null; openedWith instead
     * returns the newest match's intent.
     */
    private static ActivityController<? extends Activity> find(Class<? extends Activity> type) {
        for (ActivityController<? extends Activity> controller : Host.opened) {
            if (type.isInstance(controller.get())) return controller;
        }
        return null;
    }
}
