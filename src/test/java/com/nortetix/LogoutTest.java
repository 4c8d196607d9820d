/*
 * Checks two ways of signing out: the drawer's log-out entry after a confirm dialog, and an
 * account push handled by the messaging service, which opens a forced-logout screen. After either
 * one, the session has ended, the stored login email is empty and the server rejects the old
 * token. push builds a RemoteMessage carrying an action and the current User.userId, and hands it
 * straight to a service set up by Robolectric. A deleted-account push that arrives with no screens
 * open still empties the stored credentials.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.nortetix.Class.LoginCredentials;
import com.nortetix.Class.User;
import com.nortetix.Utils.DataProcessor;
import com.nortetix.Utils.MyFirebaseMessagingService;
import com.nortetix.Utils.Notifications;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Host;

/** Log out from the drawer of MainActivity, and the forced logout (AutoLogoutActivity) of an account push. */
public class LogoutTest extends AppTestCase {

    private static DataProcessor stored() {
        return new DataProcessor(RuntimeEnvironment.getApplication());
    }


    private static void push(String action) {
        RemoteMessage message = new RemoteMessage.Builder("nortetix@fcm.googleapis.com")
                .addData("action", action).addData("userId", String.valueOf(User.userId)).addData("body", "").build();
        // setupService creates the service, and onMessageReceived is called directly rather than
        // through delivery.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
    }

    @Test
    public void logOutFromTheDrawerAfterConfirmingEndsOnTheSignedOutLanding() {
        MainActivity main = signIn(newDriver(0));
        // The token is kept before logging out, so the server can afterwards be asked whether it
        // still accepts it.
        String token = User.token;
        NavigationView drawer = main.findViewById(R.id.navigationView);

        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertTrue(shows("|| Do you want to log out?", 2000));
        // Cancelling keeps the session and the main screen; only the positive button logs out.
        pressDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(User.session());
        assertTrue(Host.top() instanceof MainActivity);

        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        pressDialog(AlertDialog.BUTTON_POSITIVE);

        assertNotNull(Host.waitFor(PreLoginActivity.class, 5000));
        assertNull(Host.find(MainActivity.class));
        assertFalse(User.session());
        assertEquals("", stored().getLoginCredentials().email);
        assertFalse(server.tokenValid(token));
    }

    @Test
    public void anAccountPushForcesTheLogoutOfTheSignedInUser() {
        String email = newDriver(0);
        assertNotNull(signIn(email));
        String token = User.token;

        push(Notifications.USER_ACCOUNT_UPDATED);
        assertNotNull(Host.waitFor(AutoLogoutActivity.class, 3000));
        assertTrue(shows("|| Your account details have been changed. Please log in again.", 2000));
        pressDialog(AlertDialog.BUTTON_POSITIVE);

        assertNotNull(Host.waitFor(PreLoginActivity.class, 5000));
        assertNull(Host.find(AutoLogoutActivity.class));
        // Going back from the pre-login screen must not bring the main screen back.
        Host.top().onBackPressed();
        assertTrue(Host.run(5000, () -> Host.find(MainActivity.class) == null));
        assertFalse(User.session());
        assertEquals("", stored().getLoginCredentials().email);
        assertFalse(server.tokenValid(token));

        // The screens are cleared before signing in again for the deleted-account push.
        Host.reset();
        assertNotNull(signIn(email));
        push(Notifications.USER_ACCOUNT_DELETED);
        assertNotNull(Host.waitFor(AutoLogoutActivity.class, 3000));
        assertTrue(shows("|| Your account has been deleted. You have been logged out.", 2000));

        Host.reset();
        // Here the session and screens are gone but credentials are stored. The push must wipe the
        // stored email without bringing up a screen.
        User.clear();
        LoginCredentials credentials = new LoginCredentials();
        credentials.email = email;
        credentials.password = "secret12";
        stored().setLoginCredentials(credentials);
        push(Notifications.USER_ACCOUNT_DELETED);
        Host.run(300, null);
        assertNull(Host.top());
        assertEquals("", stored().getLoginCredentials().email);
    }

    @Test
    public void aForcedLogoutWithoutATypeTellsOfAnAccountUpdate() {
        assertNotNull(signIn(newDriver(0)));
        // The forced-logout screen is launched with a userId but no type, and shows the
        // account-updated message.
        Host.launch(AutoLogoutActivity.class, new Intent().putExtra("userId", String.valueOf(User.userId)));
        assertTrue(shows("|| Your account details have been changed. Please log in again.", 2000));
    }
}
