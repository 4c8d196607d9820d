/*
 * Drives the wallet top-up screen against the shared stub server. A test picks or types an amount
 * and taps add to get the tax breakup dialog, then continues to the Razorpay checkout through
 * checkout(). It then calls the activity's payment callbacks itself and checks the balance the
 * server holds. Every test opens the wallet with a balance of 100, so credited balances read as
 * 100 plus the top-up.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.nortetix.Class.User;
import com.razorpay.CheckoutActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;

public class AddMoneyTest extends WalletTestCase {

    /**
     * Taps the wallet's add-money button and blocks up to 5 s until the add-money screen has
     * started.
     */
    private AddMoneyActivity openAddMoney(double balance) {
        click(openWallet(balance), R.id.buttonAddMoney);
        return Host.waitFor(AddMoneyActivity.class, 5000);
    }

    /** Continues from the tax breakup to the Razorpay checkout; the test then answers for the checkout, so its screen closes. */
    private static JSONObject checkout() throws Exception {
        Host.dialog().findViewById(R.id.buttonContinue).performClick();
        Activity checkout = Host.waitFor(CheckoutActivity.class, 5000);
        // The screen hands its checkout options over as a JSON string extra; returning them lets a
        // test check the amount and currency sent.
        JSONObject options = new JSONObject(checkout.getIntent().getStringExtra("OPTIONS"));
        checkout.finish();
        // Runs the app briefly so the add-money screen resumes before the test calls its payment
        // callbacks.
        Host.run(300, null);
        return options;
    }

    @Test
    public void paidTopUpShowsTheTaxBreakupAndCreditsTheWallet() throws Exception {
        AddMoneyActivity addMoney = openAddMoney(100);
        click(addMoney, R.id.buttonRs1000);
        click(addMoney, R.id.buttonAddAmount);
        // The breakup strips the two 9% taxes out of the price: 1000 / 1.18 = 847.457…, shown as
        // ₹847.46, which leaves 152.54, split into 76.27 each.
        assertTrue(shows("₹847.46", 5000));
        String breakup = Host.texts(addMoney);
        assertTrue(breakup, breakup.contains("₹1,000.00 | CGST (9.00%) | -₹76.27 | SGST (9.00%) | -₹76.27 |"));

        JSONObject options = checkout();
        // Razorpay takes the amount in paise, so ₹1,000 is sent as 1000 × 100 = 100000.
        assertEquals(100000, options.getInt("amount"));
        assertEquals("INR", options.getString("currency"));
        // The server is shared by every test, so the paid flag is reset in finally even when an
        // assertion fails. While the flag is off, a capture is answered as unpaid, which the next
        // test relies on.
        server.setPaid(true);
        try {
            addMoney.onPaymentSuccess("pay_T3st1000");
            assertTrue(Host.run(5000, addMoney::isFinishing));
        } finally {
            server.setPaid(false);
        }
        assertEquals("Amount added successfully", ShadowToast.getTextOfLatestToast());
        // The opening ₹100 plus the ₹1,000 top-up gives 1100.
        assertEquals(1100.0, server.balance(userId), 0.001);
        assertTrue(shows("₹1,100.00", 5000));
    }

    @Test
    public void unpaidCaptureAndCheckoutErrorShowPaymentFailed() throws Exception {
        AddMoneyActivity addMoney = openAddMoney(100);
        click(addMoney, R.id.buttonRs750);
        click(addMoney, R.id.buttonAddAmount);
        assertTrue(shows("₹635.59", 5000));
        checkout();
        // Without setPaid(true) the capture is answered as unpaid, so a success callback from the
        // checkout alone does not credit the wallet, and the balance stays 100.
        addMoney.onPaymentSuccess("pay_T3st750");
        assertTrue(shows("Payment failed", 5000));
        assertEquals(100.0, server.balance(userId), 0.001);
        pressDialog(AlertDialog.BUTTON_POSITIVE);

        // The amount picked earlier stays selected, so tapping add again reopens the same breakup
        // (750 / 1.18 = 635.59).
        click(addMoney, R.id.buttonAddAmount);
        assertTrue(shows("₹635.59", 5000));
        checkout();
        addMoney.onPaymentError(0, "Payment cancelled by user");
        assertTrue(shows("Payment Failed!", 5000));
        // A checkout error leaves the screen open for another try, whereas a credited top-up
        // finishes it.
        assertFalse(addMoney.isFinishing());
    }

    @Test
    public void anAmountBelowTheMinimumIsRefusedAndCancelLeavesTheBreakup() {
        AddMoneyActivity addMoney = openAddMoney(100);
        type(addMoney, R.id.editTextAmount, "500");
        // 500 is below the ₹750 minimum, so the add button is disabled. performClick ignores the
        // disabled state, and the screen answers that click with the minimum message.
        assertFalse(addMoney.findViewById(R.id.buttonAddAmount).isEnabled());
        click(addMoney, R.id.buttonAddAmount);
        assertTrue(shows("Enter an amount (minimum ₹750.00)", 5000));

        click(addMoney, R.id.buttonRs1500);
        assertTrue(addMoney.findViewById(R.id.buttonAddAmount).isEnabled());
        click(addMoney, R.id.buttonAddAmount);
        assertTrue(shows("₹1,271.19", 5000));
        // Cancel dismisses the breakup (1500 / 1.18 = 1271.19) without starting the checkout: no
        // dialog remains and the add-money screen stays on top.
        Host.dialog().findViewById(R.id.buttonCancel).performClick();
        Host.run(300, null);
        assertNull(Host.dialog());
        assertTrue(Host.top() == addMoney);
    }

    @Test
    public void anExpiredSessionAtCaptureClosesTheScreen() throws Exception {
        AddMoneyActivity addMoney = openAddMoney(100);
        click(addMoney, R.id.buttonRs750);
        click(addMoney, R.id.buttonAddAmount);
        assertTrue(shows("₹635.59", 5000));
        checkout();
        // With the token replaced, the capture is answered with the expired-session alert, and
        // accepting it closes the screen.
        User.token = "expired";
        addMoney.onPaymentSuccess("pay_T3st750");
        assertTrue(shows("Your session has expired. Please log in again.", 5000));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Host.run(5000, addMoney::isFinishing));
    }

    @Test
    public void aDecimalTopUpIsPaidAndCreditedWithItsDecimals() throws Exception {
        AddMoneyActivity addMoney = openAddMoney(100);
        type(addMoney, R.id.editTextAmount, "750.50");
        click(addMoney, R.id.buttonAddAmount);
        assertTrue(shows("₹750.50", 5000));
        // Decimals survive into the checkout: 750.50 × 100 = 75050 paise, and the balance becomes
        // 100 + 750.5 = 850.5.
        assertEquals(75050, checkout().getInt("amount"));
        server.setPaid(true);
        try {
            addMoney.onPaymentSuccess("pay_T3st750d");
            assertTrue(Host.run(5000, addMoney::isFinishing));
        } finally {
            server.setPaid(false);
        }
        assertEquals(850.5, server.balance(userId), 0.001);
    }
}
