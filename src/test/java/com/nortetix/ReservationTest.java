/*
 * Reserves and cancels a charging port through the port screen and through the reservations list.
 * It also checks the refusals for a low balance, a port that is already taken and an expired
 * reservation. reserve accepts the charge dialog, and later state is read back from the screen and
 * from the stub server's wallet and clock. Server-side changes a test makes, such as a shifted
 * clock or another user's reservation, are undone in finally blocks so that later steps start from
 * the normal state.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.Class.User;

import org.junit.After;
import org.junit.Test;

import stubserver.Host;

/** J17 reserve a port and cancel the reservation, on the port screen and from the list of my reservations. */
public class ReservationTest extends AppTestCase {

    @After
    public void close() {
        // Screens a test leaves open are closed, so the next test starts from its own sign-in.
        closeScreens();
    }

    private static void reserve(PortActivity port) {
        click(port, R.id.buttonReserveAction);
        // The charge dialog must name the 30 rupee fee before Continue is pressed.
        assertTrue(Host.texts(port).contains(str(R.string.you_will_be_charged_s_for_reservation, "₹30.00")));
        Host.dialog().findViewById(R.id.buttonContinue).performClick();
    }

    @Test
    public void reserveAPortAndCancelItOnThePortScreen() {
        signIn(newDriver(1000));
        PortActivity port = openPort(201, 0);
        assertEquals(str(R.string.reserve_now), text(R.id.buttonReserveAction));
        reserve(port);
        // The status changes only after the server answers, so it is awaited rather than read
        // once.
        assertTrue(Host.run(5000, () -> text(R.id.textViewPortStatus).equals(str(R.string.reserved))));
        assertEquals(str(R.string.cancel_reservation), text(R.id.buttonReserveAction));
        assertTrue(port.findViewById(R.id.buttonAction).isEnabled());
        // 1000 − 30 leaves 970 after the reservation fee.
        assertEquals(970, server.balance(User.userId), 0.001);

        click(port, R.id.buttonReserveAction);
        assertTrue(Host.texts(port).contains(str(R.string.do_you_want_to_cancel_reservation)));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows(str(R.string.reservation_cancelled_successfully), 5000));
        // A second dialog reports the success and has to be dismissed too.
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Host.run(5000, () -> text(R.id.textViewPortStatus).equals(str(R.string.available))));
        assertEquals(str(R.string.reserve_now), text(R.id.buttonReserveAction));
    }

    @Test
    public void myReservationsAreListedAndCancelledFromTheList() {
        signIn(newDriver(1000));
        reserve(openPort(201, 0));
        assertTrue(Host.run(5000, () -> text(R.id.textViewPortStatus).equals(str(R.string.reserved))));

        ReservationListActivity list = Host.launch(ReservationListActivity.class, new Intent());
        assertTrue(shows("BLR201", 3000));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Only the reservation made above is listed.
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        assertTrue(Host.texts(list).contains("Port 1"));

        // An expired reservation can no longer be cancelled.
        server.advanceMinutes(61);
        try {
            row.findViewById(R.id.buttonCancelReservation).performClick();
            pressDialog(AlertDialog.BUTTON_POSITIVE);
            assertTrue(shows(str(R.string.cancel_reservation_rejected), 5000));
            pressDialog(AlertDialog.BUTTON_POSITIVE);
        } finally {
            // Restores the clock even if an assertion above fails.
            server.advanceMinutes(-61);
        }
        // The row is looked up again, because the list may have been rebound after the refused
        // attempt.
        rows.getChildAt(0).findViewById(R.id.buttonCancelReservation).performClick();
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows(str(R.string.reservation_cancelled_successfully), 5000));
        assertTrue(shows(str(R.string.item_not_found_in_reservation_list_info), 5000));
    }

    @Test
    public void refusedReservationsSayWhy() {
        signIn(newDriver(100));
        PortActivity port = openPort(201, 0);
        reserve(port);
        // A balance of 100 is below the 750 minimum that the refusal names.
        assertTrue(shows(str(R.string.your_account_balance_low_make_sure_minimum_balance_of_n, "₹750.00"), 5000));
        pressDialog(AlertDialog.BUTTON_POSITIVE);

        // Another driver reserves the port before this screen refreshes.
        server.setBalance(User.userId, 1000);
        String mobile = "82" + unique();
        int other = server.addUser("other" + mobile + "@charge.example", mobile, "secret12", true);
        server.setBalance(other, 1000);
        try {
            // The second user's reservation goes straight to the server as a ReserveNow message on
            // connector 2011, with the mobile number as both the tag and the reservation id.
            assertTrue(ocpp("[2,\"t\",\"ReserveNow\",{\"StationID\":\"BLR201\",\"ConnectorId\":\"2011\",\"IdTag\":\"" + mobile
                    + "\",\"ReservationId\":\"" + mobile + "\",\"ExpiryDate\":\"\",\"UserId\":\"" + other + "\"}]").contains("Accepted"));
            reserve(port);
            assertTrue(shows(str(R.string.port_already_occupied), 5000));
        } finally {
            // Cancels that reservation by the same id so the port is free afterwards.
            ocpp("[2,\"t\",\"CancelReservation\",{\"StationID\":\"BLR201\",\"ReservationId\":\"" + mobile + "\"}]");
        }
    }
}
