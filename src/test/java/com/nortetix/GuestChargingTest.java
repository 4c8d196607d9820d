/*
 * Covers the guest path to paid charging on the third port of BLR201. The guest form takes a phone
 * number and an email and opens the payment gateway's checkout. A success reported to the form
 * leads to a live session screen that can be refreshed and stopped. The server's paid flag decides
 * whether a payment's pre-authorisation is accepted; the @After resets it to unpaid and forgets
 * the guest and the device token. Phone numbers come from a static counter, and a last test checks
 * the polling of each guest screen across a quick pause and resume.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.Utils.AppConfig;
import com.razorpay.CheckoutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.Host;

public class GuestChargingTest extends AppTestCase {

    /**
     * The counter is incremented before use, so the first number is 8800000001 and each later one
     * is one higher; because it is static, the count carries across tests in one JVM.
     */
    private static long phones = 8800000000L;

    @Before
    public void newDevice() {
        // Each test starts like a new app process, with no guest saved.
        GuestTest.newProcess();
    }

    @After
    public void unpaid() {
        server.setPaid(false);
        GuestTest.forget();
    }

    /** From the details of BLR201, its third port (Available) and the start button: the guest form. */
    private static GuestFormActivity openForm() {
        GuestStationInfoActivity info = GuestTest.openStation("BLR201");
        RecyclerView ports = info.findViewById(R.id.recyclerViewPort);
        // Adapter position 2 is the third port, and findViewHolderForAdapterPosition returns its
        // bound holder once that row is laid out.
        ports.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.constraintLayoutPort).performClick();
        GuestPortActivity port = Host.waitFor(GuestPortActivity.class, 5000);
        // The port's status must arrive and enable the action button before it is pressed.
        Host.run(5000, () -> port.findViewById(R.id.buttonAction).isEnabled());
        click(port, R.id.buttonAction);
        return Host.waitFor(GuestFormActivity.class, 5000);
    }

    private static void fill(GuestFormActivity form, String phone, String email) {
        type(form, R.id.editTextPhone, phone);
        type(form, R.id.editTextEmail, email);
        // Each call types both fields and presses Continue, so every call is one submission that
        // the form checks.
        click(form, R.id.buttonContinue);
    }


    @Test
    public void guestPaysStartsFollowsAndStopsCharging() {
        GuestFormActivity form = openForm();
        fill(form, String.valueOf(++phones), "guest@charge.example");
        assertNotNull(Host.waitFor(CheckoutActivity.class, 5000));
        // The paid flag is set first, so the server accepts the pre-authorisation when the form is
        // told of success directly, as the checkout SDK would do.
        server.setPaid(true);
        form.onPaymentSuccess("pay_guest" + phones);
        GuestChargingSessionActivity session = Host.waitFor(GuestChargingSessionActivity.class, 15000);
        assertNotNull(session);
        // The screen's labels appear in the joined text as "charging | status".
        assertTrue(shows(session.getString(R.string.charging) + " | " + session.getString(R.string.status), 10000));
        assertTrue(shows(": Koramangala Supercharger", 1000));

        // Moving the server clock 30 minutes ahead and then refreshing makes the metered energy
        // grow. The kWh text is checked by its leading digits only, so its decimals don't matter.
        server.advanceMinutes(30);
        click(session, R.id.imageButtonRefresh);
        assertTrue(Host.run(10000, () -> ((TextView) session.findViewById(R.id.textViewKWH)).getText().toString().startsWith("60.")));

        click(session, R.id.buttonStopCharging);
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows(session.getString(R.string.finishing), 10000));
        click(session, R.id.imageButtonRefresh);
        assertTrue(shows(session.getString(R.string.completed) + " | " + session.getString(R.string.status), 10000));
        // The clock shift is undone after the stop, so the server's clock is back where it was
        // before the test.
        server.advanceMinutes(-30);
    }

    @Test
    public void phoneAndEmailAreCheckedAndTheUnpaidPreAuthorisationIsRefused() {
        GuestFormActivity form = openForm();
        fill(form, "", "guest@charge.example");
        // Each bad input is refused with its own message, in turn: an empty phone, a non-digit
        // phone, an empty email and an incomplete email.
        assertTrue(message(form.getString(R.string.enter_mobile)));
        fill(form, "12ab", "guest@charge.example");
        assertTrue(message(form.getString(R.string.invalid_mobile)));
        fill(form, String.valueOf(++phones), "");
        assertTrue(message(form.getString(R.string.enter_email_id)));
        fill(form, String.valueOf(phones), "guest@");
        assertTrue(shows(form.getString(R.string.enter_valid_email_id), 2000));

        // Closing the gateway's screen: the SDK answers onPaymentError
        fill(form, String.valueOf(phones), "guest@charge.example");
        Host.waitFor(CheckoutActivity.class, 5000).finish();
        assertTrue(shows("Payment Failed!", 5000));
        // Dismissing the failure dialog leaves the form filled, so Continue alone sends the same
        // phone and email again.
        pressDialog(AlertDialog.BUTTON_POSITIVE);

        click(form, R.id.buttonContinue);
        assertNotNull(Host.waitFor(CheckoutActivity.class, 5000));
        // The paid flag is still false here, so the server refuses the pre-authorisation and the
        // form reports the capture failure.
        form.onPaymentSuccess("pay_unpaid" + phones);
        assertTrue(shows(form.getString(R.string.capture_amount_failed), 5000));
    }

    @Test
    public void aPaymentWhosePreAuthorisationFoundNoNetworkIsSentAgainOnContinueAndNotPaidTwice() {
        GuestFormActivity form = openForm();
        fill(form, String.valueOf(++phones), "guest@charge.example");
        assertNotNull(Host.waitFor(CheckoutActivity.class, 5000));
        // With the network switched off, the success call cannot reach the server; the 300 ms
        // pause lets that attempt fail before the network returns.
        RFIDCardsTest.online(false);
        form.onPaymentSuccess("pay_offline" + phones);
        Host.run(300, null);
        RFIDCardsTest.online(true);
        click(form, R.id.buttonContinue);
        // the stand-in, unpaid, answers the payment sent again; no second checkout opens
        assertTrue(shows(form.getString(R.string.capture_amount_failed), 5000));
        // Host.opened keeps every opened screen behind get(), so exactly one CheckoutActivity
        // shows Continue resent the held payment.
        assertEquals(1, Host.opened.stream().filter(opened -> opened.get() instanceof CheckoutActivity).count());
    }

    @Test
    public void aQuickPauseAndResumeLeavesOnePollingChainOnTheGuestScreens() {
        int interval = AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL;
        // The interval is a static global, lowered to 1000 ms here and restored in finally so
        // other tests keep their own value.
        AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL = 1000;
        try {
            GuestStationInfoActivity info = GuestTest.openStation("BLR201");
            long next = StationInfoTest.nextPollAfterPauseAndResume("ocppActiveTransaction");
            // The helper returns the delay to the next request of the named kind. It must fall
            // from 1000 ms up to just under 4000 ms, which rules out a second chain polling at
            // once.
            assertTrue(String.valueOf(next), next >= 1000 && next < 4000);

            ((RecyclerView) info.findViewById(R.id.recyclerViewPort)).getChildAt(2).findViewById(R.id.constraintLayoutPort).performClick();
            // The port screen polls the same request as the station screen, so it is checked the
            // same way.
            assertNotNull(Host.waitFor(GuestPortActivity.class, 5000));
            next = StationInfoTest.nextPollAfterPauseAndResume("ocppActiveTransaction");
            assertTrue(String.valueOf(next), next >= 1000 && next < 4000);

            Host.launch(GuestChargingSessionActivity.class, new Intent());
            // The session screen polls chargingSession instead.
            next = StationInfoTest.nextPollAfterPauseAndResume("chargingSession");
            assertTrue(String.valueOf(next), next >= 1000 && next < 4000);
        } finally {
            AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL = interval;
            closeScreens();
        }
    }
}
