/*
 * Signs in through the login form reached from the pre-login screen, using accounts the stub
 * server holds. logIn fills username, password and the remember-me box, then presses login, so
 * each call is a full attempt. The outcome is read from three places: the screens still open, the
 * static User session, and the credentials DataProcessor keeps in the app's storage. Remember-me
 * decides what gets stored. Server refusals appear as dialogs that ok closes, and an unverified
 * account passes through OTP entry before reaching the main screen.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.nortetix.Class.User;
import com.nortetix.Utils.DataProcessor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Host;

/** Log in (LoginActivity) with email or mobile, remember-me, and the refusals the screen maps. */
public class LoginTest extends AppTestCase {

    private static LoginActivity openLogin() {
        PreLoginActivity preLogin = Host.launch(PreLoginActivity.class, new Intent(Intent.ACTION_MAIN));
        click(preLogin, R.id.buttonLogin);
        return Host.waitFor(LoginActivity.class, 5000);
    }

    private static void logIn(LoginActivity login, String username, String password, boolean rememberMe) {
        type(login, R.id.editTextUsername, username);
        type(login, R.id.editTextPassword, password);
        ((CheckBox) login.findViewById(R.id.checkBoxRememberMe)).setChecked(rememberMe);
        click(login, R.id.buttonLogin);
    }

    private static void ok() {
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The 200 ms pause lets the dialog close before the next attempt starts.
        Host.run(200, null);
    }

    private static String mobile() {
        // Each test calls this once and builds its email from the result, tying the mobile number
        // and the email of one account together.
        return "93" + unique();
    }

    @Test
    public void logInWithEmailAndRememberMePrefillsTheFormNextTime() {
        String email = newDriver(50);
        logIn(openLogin(), email, "secret12", true);

        assertNotNull(Host.waitFor(MainActivity.class, 10000));
        // After a successful sign-in, neither the pre-login screen nor the login screen stays
        // open.
        assertNull(Host.find(PreLoginActivity.class));
        assertNull(Host.find(LoginActivity.class));
        assertTrue(User.session());
        assertEquals(email, User.email);
        // A new DataProcessor on the same application reads back what the app stored.
        DataProcessor stored = new DataProcessor(RuntimeEnvironment.getApplication());
        assertEquals(email, stored.getLoginCredentials().email);
        assertEquals("secret12", stored.getRememberMeCredentials().password);

        // Dropping the screens and the session mimics a restart. The stored remember-me
        // credentials survive, and a fresh login screen fills its fields and box from them.
        Host.reset();
        User.clear();
        LoginActivity next = Host.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(email, ((EditText) next.findViewById(R.id.editTextUsername)).getText().toString());
        assertEquals("secret12", ((EditText) next.findViewById(R.id.editTextPassword)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.checkBoxRememberMe)).isChecked());
    }

    @Test
    public void logInWithTheMobileNumberWithoutRememberMeStoresNothing() {
        String mobile = mobile(), email = "m" + mobile + "@charge.example";
        server.addUser(email, mobile, "secret12", true);
        // The mobile number is accepted as the username and resolves to the account's email.
        logIn(openLogin(), mobile, "secret12", false);

        assertNotNull(Host.waitFor(MainActivity.class, 10000));
        assertEquals(email, User.email);
        DataProcessor stored = new DataProcessor(RuntimeEnvironment.getApplication());
        // Without remember-me nothing is stored, so both the login email and the remember-me email
        // read back empty.
        assertEquals("", stored.getLoginCredentials().email);
        assertEquals("", stored.getRememberMeCredentials().email);
    }

    @Test
    public void emptyFieldsAndTheRefusalsOfTheServerKeepTheUserOnTheForm() {
        User.clear();
        LoginActivity login = openLogin();
        // An empty username and an empty password are each refused with their own message.
        logIn(login, "", "secret12", false);
        assertTrue(message("Enter a valid email or mobile number"));
        logIn(login, "someone@charge.example", "", false);
        assertTrue(shows("Enter password", 2000));

        // Two new driver accounts are turned into a disabled driver and an enabled admin, so each
        // refusal below has an account to hit.
        String disabled = newDriver(0), admin = newDriver(0);
        server.setAccount(disabled, false, "Driver");
        server.setAccount(admin, true, "Admin");
        // Each row holds a username, a password and the expected dialog text. The unknown email
        // gets a nanoTime suffix so that it matches no account.
        String[][] refusals = {
                {"nobody" + System.nanoTime() + "@charge.example", "secret12", "No account exists with this email or mobile number."},
                {newDriver(0), "wrong-password", "Invalid password"},
                {disabled, "secret12", "Your account has been disabled."},
                {admin, "secret12", "Please use driver credentials to log in."},
        };
        for (String[] refusal : refusals) {
            logIn(login, refusal[0], refusal[1], false);
            // The refusal text doubles as the assertion message, so a failure names which refusal
            // was not shown.
            assertTrue(refusal[2], shows("|| " + refusal[2], 5000));
            ok();
        }
        // After all four refusals, no main screen exists and no session has started.
        assertNull(Host.find(MainActivity.class));
        assertFalse(User.session());
    }

    @Test
    public void anUnverifiedAccountIsSentToTheOtpScreenAndSignsInThere() {
        String mobile = mobile(), email = "u" + mobile + "@charge.example";
        server.addUser(email, mobile, "secret12", false);
        logIn(openLogin(), email, "secret12", true);

        OTPVerificationActivity otp = Host.waitFor(OTPVerificationActivity.class, 10000);
        assertNotNull(otp);
        // Being sent to the OTP screen sends no code; only pressing Resend gives lastOtp a value.
        assertNull(server.lastOtp(email));
        click(otp, R.id.buttonResendOTP);
        assertTrue(shows("An OTP has been sent to your email.", 5000));
        ok();
        String code = server.lastOtp(email);
        int[] boxes = {R.id.editTextOTP1, R.id.editTextOTP2, R.id.editTextOTP3, R.id.editTextOTP4, R.id.editTextOTP5, R.id.editTextOTP6};
        // The code is typed one character per box across the six OTP fields, in order.
        for (int i = 0; i < 6; i++) type(otp, boxes[i], code.substring(i, i + 1));
        click(otp, R.id.buttonSubmit);

        assertNotNull(Host.waitFor(MainActivity.class, 10000));
        assertNull(Host.find(LoginActivity.class));
        assertEquals(email, User.email);
        // Remember-me chosen on the login screen still takes effect once the OTP sign-in
        // completes.
        assertEquals(email, new DataProcessor(RuntimeEnvironment.getApplication()).getRememberMeCredentials().email);
    }
}
