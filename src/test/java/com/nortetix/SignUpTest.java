/*
 * Walks the sign-up flow from the pre-login screen through the registration form, its terms dialog
 * and the six-box OTP screen, ending signed in on success. fill always submits after typing, so
 * each call is one attempt on the same form. The terms dialog is then accepted or declined before
 * the next attempt. OTP codes are read from the stub server, and taken emails and mobiles are
 * created there before the form is submitted.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.nortetix.Class.User;
import com.nortetix.Utils.DataProcessor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Host;

/** Sign up (RegisterActivity with the terms dialog) and verify by OTP (OTPVerificationActivity). */
public class SignUpTest extends AppTestCase {

    private static RegisterActivity openRegister() {
        PreLoginActivity preLogin = Host.launch(PreLoginActivity.class, new Intent(Intent.ACTION_MAIN));
        click(preLogin, R.id.buttonSignUp);
        return Host.waitFor(RegisterActivity.class, 5000);
    }

    private static void fill(RegisterActivity register, String first, String last, String email, String mobile, String password, String confirm) {
        type(register, R.id.editTextFirstName, first);
        type(register, R.id.editTextLastName, last);
        type(register, R.id.editTextEmail, email);
        type(register, R.id.editTextPhone, mobile);
        type(register, R.id.editTextPassword, password);
        type(register, R.id.editTextConfirmPassword, confirm);
        click(register, R.id.buttonSubmit);
    }

    private static void typeOtp(OTPVerificationActivity otp, String code) {
        int[] boxes = {R.id.editTextOTP1, R.id.editTextOTP2, R.id.editTextOTP3, R.id.editTextOTP4, R.id.editTextOTP5, R.id.editTextOTP6};
        // Each box gets one character, and a shorter code leaves the rest empty: "123" fills the
        // first three boxes and clears boxes four to six.
        for (int i = 0; i < boxes.length; i++) type(otp, boxes[i], i < code.length() ? code.substring(i, i + 1) : "");
        click(otp, R.id.buttonSubmit);
    }

    private static void ok() {
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives the closing dialog time to go away.
        Host.run(200, null);
    }

    @Test
    public void signUpAcceptTheTermsAndVerifyByOtpEndsSignedIn() {
        String email = "new" + unique() + "@charge.example", mobile = "98" + unique();
        RegisterActivity register = openRegister();
        fill(register, "Asha", "Rao", email, mobile, "secret12", "secret12");

        assertTrue(shows("Terms and conditions", 3000));
        Host.dialog().findViewById(R.id.buttonAccept).performClick();
        OTPVerificationActivity otp = Host.waitFor(OTPVerificationActivity.class, 10000);
        assertNotNull(otp);
        // Types the code the server sent to this mobile number.
        typeOtp(otp, server.lastOtp(mobile));

        assertNotNull(Host.waitFor(MainActivity.class, 10000));
        // The pre-login screen is gone after sign-in.
        assertNull(Host.find(PreLoginActivity.class));
        assertTrue(User.session());
        assertEquals("Asha", User.firstName);
        assertEquals("+91", User.address.countryCode);
        assertEquals(mobile, User.address.mobile);
        // The email is also stored as the saved login credentials.
        assertEquals(email, new DataProcessor(RuntimeEnvironment.getApplication()).getLoginCredentials().email);
    }

    @Test
    public void theFormIsCheckedInOrderAndTheServerRefusesTakenEmailsAndMobiles() {
        RegisterActivity register = openRegister();
        // Each case breaks one field while every earlier field is valid. Taken in order, the cases
        // show that fields are checked first to last and that each field gives its own message.
        String[][] cases = {
                {"", "Rao", "a@b.example", "9876543210", "secret12", "secret12", "Enter first name"},
                {"Asha", "", "a@b.example", "9876543210", "secret12", "secret12", "Enter last name"},
                {"Asha", "Rao", "", "9876543210", "secret12", "secret12", "Enter email ID"},
                {"Asha", "Rao", "a@b", "9876543210", "secret12", "secret12", "Enter a valid email ID"},
                {"Asha", "Rao", "a@b.example", "", "secret12", "secret12", "Enter mobile"},
                {"Asha", "Rao", "a@b.example", "98765", "secret12", "secret12", "Invalid mobile number"},
                {"Asha", "Rao", "a@b.example", "9876543210", "", "secret12", "Enter password"},
                {"Asha", "Rao", "a@b.example", "9876543210", "secr", "secr", "Password is too short"},
                {"Asha", "Rao", "a@b.example", "9876543210", "secret12", "", "Enter confirm password"},
                {"Asha", "Rao", "a@b.example", "9876543210", "secret12", "secret13", "Password and confirm password do not match"},
        };
        for (String[] c : cases) {
            fill(register, c[0], c[1], c[2], c[3], c[4], c[5]);
            // The expected text doubles as the failure message.
            assertTrue(c[6], message(c[6]));
        }

        String email = "declined" + unique() + "@charge.example";
        fill(register, "Asha", "Rao", email, "97" + unique(), "secret12", "secret12");
        assertTrue(shows("Terms and conditions", 3000));
        // Declining closes the dialog without sending a code or leaving the form.
        Host.dialog().findViewById(R.id.buttonDecline).performClick();
        Host.run(300, null);
        assertNull(Host.dialog());
        assertNull(server.lastOtp(email));
        assertTrue(Host.top() instanceof RegisterActivity);

        // newDriver returns the email of an account that already exists.
        String taken = newDriver(0);
        fill(register, "Asha", "Rao", taken, "96" + unique(), "secret12", "secret12");
        Host.dialog().findViewById(R.id.buttonAccept).performClick();
        assertTrue(shows("This email is already registered.", 5000));
        ok();
        String mobile = "94" + unique();
        // Another account owns this mobile, so the server refuses it even though the email is new.
        server.addUser("owner" + unique() + "@charge.example", mobile, "secret12", true);
        fill(register, "Asha", "Rao", "other" + unique() + "@charge.example", mobile, "secret12", "secret12");
        Host.dialog().findViewById(R.id.buttonAccept).performClick();
        assertTrue(shows("This mobile number is already registered.", 5000));
    }

    @Test
    public void theOtpScreenChecksTheCodeBeforeAndAfterSendingIt() {
        String email = "otp" + unique() + "@charge.example";
        RegisterActivity register = openRegister();
        fill(register, "Asha", "Rao", email, "95" + unique(), "secret12", "secret12");
        Host.dialog().findViewById(R.id.buttonAccept).performClick();
        OTPVerificationActivity otp = Host.waitFor(OTPVerificationActivity.class, 10000);

        typeOtp(otp, "");
        // An empty code is refused before anything is sent.
        assertTrue(message("Enter OTP"));
        typeOtp(otp, "123");
        // Three digits are too few, so the screen refuses the code itself.
        assertTrue(shows("Invalid OTP", 2000));
        String right = server.lastOtp(email);
        // Picks a six-digit code that differs from the one sent, so that the server is the one to
        // refuse it.
        typeOtp(otp, right.equals("000000") ? "111111" : "000000");
        assertTrue(shows("||", 5000));
        assertTrue(Host.texts(otp).contains("Invalid OTP"));
        ok();
        // Only a session for this very email would mean the wrong code signed the user in.
        assertFalse(User.session() && email.equals(User.email));
        assertTrue(Host.top() instanceof OTPVerificationActivity);
    }
}
