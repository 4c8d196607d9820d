/*
 * Tests drive the forgotten-password screen, reached through the pre-login and login screens, and
 * the change-password screen, opened directly for a signed-in driver. Steps fill fields with type,
 * press buttons with click, wait for a text with shows or message, and close each dialog with
 * pressDialog before going on. Accounts come from newDriver, and setAccount on the server disables
 * one where a case needs it. A successful change or reset must end the session, which is checked
 * through User.session and by which screens remain open.
 */
package com.nortetix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.nortetix.Class.User;

import org.junit.Test;

import stubserver.Host;

/** Reset a forgotten password (ForgotPasswordActivity) and change it (ChangePasswordActivity, with its reset button). */
public class PasswordTest extends AppTestCase {


    /**
     * signIn must return a screen before ChangePasswordActivity is launched, because the screen is
     * started directly with an empty Intent rather than reached through the app's menus.
     */
    private ChangePasswordActivity openChangePassword(String email) {
        assertNotNull(signIn(email));
        return Host.launch(ChangePasswordActivity.class, new Intent());
    }

    /**
     * The three fields are filled in order and then submitted. Empty strings are typed as given,
     * so validation cases can leave a field blank.
     */
    private static void change(ChangePasswordActivity screen, String old, String updated, String confirm) {
        type(screen, R.id.editTextOldPassword, old);
        type(screen, R.id.editTextNewPassword, updated);
        type(screen, R.id.editTextConfirmPassword, confirm);
        click(screen, R.id.buttonUpdatePassword);
    }

    @Test
    public void aForgottenPasswordSendsTheResetLinkAndTheScreenChecksTheEmail() {
        PreLoginActivity preLogin = Host.launch(PreLoginActivity.class, new Intent(Intent.ACTION_MAIN));
        click(preLogin, R.id.buttonLogin);
        click(Host.waitFor(LoginActivity.class, 5000), R.id.buttonForgotPassword);
        ForgotPasswordActivity forgot = Host.waitFor(ForgotPasswordActivity.class, 5000);

        // A malformed address is refused on the device before any request is sent.
        type(forgot, R.id.editTextEmail, "not-an-email");
        click(forgot, R.id.buttonSubmit);
        assertTrue(shows("Enter a valid email ID", 2000));
        // System.nanoTime makes the address unique, so no account can match it and the server
        // answers "Email not found."
        type(forgot, R.id.editTextEmail, "nobody" + System.nanoTime() + "@charge.example");
        click(forgot, R.id.buttonSubmit);
        assertTrue(shows("|| Email not found.", 5000));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        // A fresh account is disabled on the server before it is submitted, so the refusal comes
        // from its state rather than from its existence.
        String disabled = newDriver(0);
        server.setAccount(disabled, false, "Driver");
        type(forgot, R.id.editTextEmail, disabled);
        click(forgot, R.id.buttonSubmit);
        assertTrue(shows("|| Your account has been disabled.", 5000));
        pressDialog(AlertDialog.BUTTON_POSITIVE);

        // A second, enabled account receives the link, and closing that dialog must leave
        // LoginActivity on screen within 2000 ms.
        type(forgot, R.id.editTextEmail, newDriver(0));
        click(forgot, R.id.buttonSubmit);
        assertTrue(shows("|| A password reset link has been sent to your email.", 5000));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Host.waitFor(LoginActivity.class, 2000) != null);
    }

    @Test
    public void changingThePasswordSignsOutAndOnlyTheNewPasswordLogsIn() {
        String email = newDriver(0);
        // The change succeeds with "secret12", which is therefore the password that newDriver
        // accounts are created with.
        change(openChangePassword(email), "secret12", "better34", "better34");
        assertTrue(shows("|| Password updated successfully. Please log in again.", 5000));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(User.session());
        // Within 2000 ms, both the change screen and MainActivity must be gone, not just the
        // change screen.
        assertTrue(Host.run(2000, () -> Host.find(ChangePasswordActivity.class) == null && Host.find(MainActivity.class) == null));

        LoginActivity login = Host.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        type(login, R.id.editTextUsername, email);
        // The old password is now refused by the server, while the new one reaches MainActivity
        // below.
        type(login, R.id.editTextPassword, "secret12");
        click(login, R.id.buttonLogin);
        assertTrue(shows("|| Invalid password", 5000));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        type(login, R.id.editTextPassword, "better34");
        click(login, R.id.buttonLogin);
        assertNotNull(Host.waitFor(MainActivity.class, 10000));
    }

    @Test
    public void theNewPasswordIsCheckedBeforeAndByTheServer() {
        ChangePasswordActivity screen = openChangePassword(newDriver(0));
        // Each row holds the old, new and confirm values and the expected message. Each row breaks
        // exactly one rule, in the order the screen checks them. The last row passes every length
        // check but reuses the current password.
        String[][] cases = {
                {"", "better34", "better34", "Enter current password"},
                {"sec", "better34", "better34", "Current password is too short"},
                {"secret12", "", "better34", "Enter new password"},
                {"secret12", "bet", "bet", "New password is too short"},
                {"secret12", "better34", "", "Enter confirm password"},
                {"secret12", "better34", "better35", "Password and confirm password do not match"},
                {"secret12", "secret12", "secret12", "The new password must be different from the current one"},
        };
        for (String[] c : cases) {
            change(screen, c[0], c[1], c[2]);
            // The expected text is also the assertion message, so a failing row names itself.
            assertTrue(c[3], message(c[3]));
        }
        // This input passes every local check, so only the server can reject the wrong current
        // password. The session must survive that rejection.
        change(screen, "guessed1", "better34", "better34");
        assertTrue(shows("|| The current password does not match.", 5000));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(User.session());
    }

    @Test
    public void theResetButtonAsksFirstThenSendsTheLinkAndSignsOut() {
        ChangePasswordActivity screen = openChangePassword(newDriver(0));
        click(screen, R.id.buttonResetPassword);
        assertTrue(shows("|| Do you want to reset your password?", 2000));
        // Answering no sends nothing: the session stays and no dialog is left open.
        pressDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(User.session());
        assertNull(Host.dialog());

        click(screen, R.id.buttonResetPassword);
        // The second attempt confirms, and closing the result dialog must end the session and
        // close the change screen.
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows("|| A password reset link has been sent to your email.", 5000));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(User.session());
        assertTrue(Host.run(2000, () -> Host.find(ChangePasswordActivity.class) == null));
    }
}
