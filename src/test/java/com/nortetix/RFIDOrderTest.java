/*
 * Drives the RFID card and key fob ordering screens end to end against the stub server, and checks
 * the wallet debits. openOrderScreen always enters through the card list. submitToNewAddress
 * chooses counts, fills the address form, picks the country and submits, and orderIdShown then
 * reads the id from the confirmation dialog. The tests chain these calls, so each order's
 * confirmation is dismissed before the next openOrderScreen. The saved address created by the
 * first order is the one the later steps select and remove.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.Class.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;

/** J30: order RFID cards and key fobs, to a new or a saved address, paid from the wallet; see my orders. */
public class RFIDOrderTest extends AppTestCase {

    /** Opens "Manage RFID cards", then its "Request card" button; waits until the saved addresses have loaded. */
    static RequestRFIDActivity openOrderScreen(Activity from) {
        from.startActivity(new Intent(from, RFIDListActivity.class));
        click(Host.waitFor(RFIDListActivity.class, 5000), R.id.buttonRequestCard);
        RequestRFIDActivity order = Host.waitFor(RequestRFIDActivity.class, 5000);
        // The progress bar hides once the saved addresses have arrived; reading the address list
        // earlier would find it empty.
        Host.run(5000, () -> !order.findViewById(R.id.progressBar).isShown());
        return order;
    }

    /** Chooses the counts, fills a new address (country from the picker) and submits; returns the order id shown. */
    static String orderToNewAddress(RequestRFIDActivity order, int rfid, int fob) {
        submitToNewAddress(order, rfid, fob);
        return orderIdShown();
    }

    private static void submitToNewAddress(RequestRFIDActivity order, int rfid, int fob) {
        // Counts are added to whatever the screen already holds, so callers that set counts
        // themselves pass 0 and 0.
        for (int i = 0; i < rfid; i++) click(order, R.id.buttonRFIDPlus);
        for (int i = 0; i < fob; i++) click(order, R.id.buttonFOBPlus);
        click(order, R.id.buttonAddNewAddress);
        RequestRFIDWithNewAddressActivity form = Host.waitFor(RequestRFIDWithNewAddressActivity.class, 5000);
        type(form, R.id.editTextAddressLine1, "12 Residency Road");
        type(form, R.id.editTextCity, "Bengaluru");
        type(form, R.id.editTextState, "Karnataka");
        type(form, R.id.editTextZipCode, "560025");
        click(form, R.id.textViewCountry);
        // Tapping the country field opens a picker dialog, and its list is read only after the
        // dialog appears.
        Host.run(3000, () -> Host.dialog() != null);
        ListView countries = ((androidx.appcompat.app.AlertDialog) Host.dialog()).getListView();
        // Every entry whose label starts with "India (" is clicked; the saved address checked
        // later ends in "India - 560025".
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItemAtPosition(i).toString().startsWith("India (")) countries.performItemClick(null, i, i);
        }
        // Waits for the picker to close so that Submit is pressed on the form and not through the
        // dialog.
        Host.run(1000, () -> Host.dialog() == null);
        click(form, R.id.buttonSubmit);
    }

    private static String orderIdShown() {
        // Another dialog may be up first, so the wait also needs the order id view inside the
        // dialog.
        Host.run(5000, () -> Host.dialog() != null && Host.dialog().findViewById(R.id.textViewOrderId) != null);
        return ((TextView) Host.dialog().findViewById(R.id.textViewOrderId)).getText().toString();
    }


    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersToANewAddressThenToTheSavedOnePaidFromTheWallet() {
        // The new driver's wallet starts at 1000, and the balance checks below count down from it.
        MainActivity main = signIn(newDriver(1000));
        RequestRFIDActivity order = openOrderScreen(main);
        // A new account has no saved address yet.
        assertTrue(Host.texts(order).contains("No shipping address found in your account."));
        assertEquals("₹200.00", text(order, R.id.textViewRFIDCardPrice));
        assertEquals("₹150.00", text(order, R.id.textViewFOBCardPrice));

        click(order, R.id.buttonRFIDPlus);
        click(order, R.id.buttonRFIDPlus);
        click(order, R.id.buttonFOBPlus);
        // Two cards at 200 and one fob at 150 give 2 × 200 + 150 = 550.
        assertEquals("₹550.00", text(order, R.id.textViewTotal));
        // The counts were clicked above, so no more are added here.
        String first = orderToNewAddress(order, 0, 0);
        // The total carries over to the address form unchanged.
        assertEquals("₹550.00", text(Host.find(RequestRFIDWithNewAddressActivity.class), R.id.textViewTotal));
        assertTrue(first.startsWith("ORD"));
        // 1000 − 550 leaves 450 in the wallet.
        assertEquals(450.0, server.balance(User.userId), 0.001);
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertNotNull(Host.waitFor(RFIDListActivity.class, 3000));

        order = openOrderScreen(Host.top());
        RecyclerView addresses = order.findViewById(R.id.recyclerViewShippingAddress);
        // The first row's radio button text is the saved address, formatted from the fields typed
        // in submitToNewAddress.
        TextView saved = addresses.getChildAt(0).findViewById(R.id.radioButton);
        assertEquals("12 Residency Road, Bengaluru, Karnataka, India - 560025", saved.getText().toString());
        click(order, R.id.buttonRFIDPlus);
        // With a card chosen but no address selected, Submit stays disabled.
        assertFalse(order.findViewById(R.id.buttonSubmit).isEnabled());
        saved.performClick();
        // Gives the selection time to reach the Submit button's state.
        Host.run(300, null);
        assertTrue(order.findViewById(R.id.buttonSubmit).isEnabled());
        click(order, R.id.buttonSubmit);
        String second = orderIdShown();
        assertFalse(second.equals(first));
        // One more card at 200 takes the balance from 450 to 250.
        assertEquals(250.0, server.balance(User.userId), 0.001);
        pressDialog(AlertDialog.BUTTON_POSITIVE);

        // Removing the selected saved address takes the choice back and disables Submit.
        order = openOrderScreen(Host.waitFor(RFIDListActivity.class, 3000));
        addresses = order.findViewById(R.id.recyclerViewShippingAddress);
        click(order, R.id.buttonFOBPlus);
        // The address is selected first, so removing it must also clear the selection and not just
        // the row.
        addresses.getChildAt(0).findViewById(R.id.radioButton).performClick();
        addresses.getChildAt(0).findViewById(R.id.buttonRemove).performClick();
        Host.run(1000, () -> Host.dialog() != null);
        assertTrue(Host.texts(order).contains("Do you want to remove this shipping address?"));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows("No shipping address found in your account.", 5000));
        assertEquals("Shipping address removed successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(order.findViewById(R.id.buttonSubmit).isEnabled());
    }

    @Test
    public void perOrderLimitNoAddressAndInsufficientBalance() {
        // A balance of 100 is below the price of a single card.
        MainActivity main = signIn(newDriver(100));
        RequestRFIDActivity order = openOrderScreen(main);

        click(order, R.id.buttonAddNewAddress);
        // Moving to the address form with no cards chosen is refused.
        assertTrue(shows("Please choose a card", 2000));

        for (int i = 0; i < 10; i++) click(order, R.id.buttonRFIDPlus);
        click(order, R.id.buttonFOBPlus);
        // Ten cards is the limit, so the fob press is refused and both counts stay as they were.
        assertEquals("You can order at most 10 cards at a time", ShadowToast.getTextOfLatestToast());
        assertEquals("10", text(order, R.id.textViewRFIDCount));
        assertEquals("0", text(order, R.id.textViewFOBCount));
        assertFalse(order.findViewById(R.id.buttonSubmit).isEnabled());

        // Nine presses leave one card at 200, which is more than the 100 in the wallet.
        for (int i = 0; i < 9; i++) click(order, R.id.buttonRFIDMinus);
        submitToNewAddress(order, 0, 0);
        assertTrue(shows("Insufficient balance. Do you want to add money to your wallet?", 5000));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertNotNull(Host.waitFor(WalletActivity.class, 3000));
        // The refused order took nothing from the wallet.
        assertEquals(100.0, server.balance(User.userId), 0.001);
    }

    @Test
    public void myOrdersListEveryOrder() {
        MainActivity main = signIn(newDriver(1000));
        main.startActivity(new Intent(main, RFIDRequestListActivity.class));
        // A fresh account has no orders to list.
        assertTrue(shows("You have no RFID card requests.", 5000));
        Host.top().finish();

        // One card and two fobs make a three-item order.
        String orderId = orderToNewAddress(openOrderScreen(Host.waitFor(MainActivity.class, 3000)), 1, 2);
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        Host.waitFor(RFIDListActivity.class, 3000).startActivity(new Intent(main, RFIDRequestListActivity.class));
        assertTrue(shows(orderId, 5000));
        // The list row shows the item count, 1 + 2 = 3, followed by a separator.
        assertTrue(Host.texts(Host.top()).contains(" 3 |"));
    }
}
