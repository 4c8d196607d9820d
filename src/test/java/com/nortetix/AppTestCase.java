package com.nortetix;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.nortetix.Class.LoginCredentials;
import com.nortetix.Utils.DataProcessor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Host;
import stubserver.StubServer;

/** A new app process against the backend stand-in for every test, with helpers to sign in and to act on a screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static int users;

    protected StubServer server;

    @Before
    public void startApp() {
        server = StubServer.shared();
        Host.reset();
    }

    /** A verified driver account of the stand-in with a unique email; its password is "secret12". */
    protected String newDriver(double balance) {
        String email = "driver" + (++users) + "_" + System.nanoTime() + "@charge.example";
        int userId = server.addUser(email, String.valueOf(9000000000L + users), "secret12", true);
        server.setBalance(userId, balance);
        return email;
    }

    /** Signs in the way the app does at start: stored credentials, FullscreenActivity, then the main screen. */
    protected MainActivity signIn(String email) {
        LoginCredentials credentials = new LoginCredentials();
        credentials.email = email;
        credentials.password = "secret12";
        new DataProcessor(RuntimeEnvironment.getApplication()).setLoginCredentials(credentials);
        Host.launch(FullscreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return Host.waitFor(MainActivity.class, 15000);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Runs the app until the texts of the top screen (and its dialog) contain the text. */
    protected static boolean shows(String text, long millis) {
        return Host.run(millis, () -> Host.top() != null && Host.texts(Host.top()).contains(text));
    }
}
