/*
 * Exercises the wallet's auto-reload form against the stub server. A card must first be saved
 * through the card screens. The form then takes a threshold amount, a recurring amount and a card
 * picked from lists, plus an on/off switch. Submitting finishes the screen with a toast, and
 * reopening the form shows what the server stored, so tests go back through the wallet screen
 * between steps.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;

public class AutoReloadTest extends WalletTestCase {

    /**
     * Waits for the wallet screen to be on top before tapping its button, since callers arrive
     * here right after leaving another screen.
     */
    private AutoReloadActivity openAutoReload() {
        click(Host.waitFor(WalletActivity.class, 5000), R.id.buttonAutoReload);
        return Host.waitFor(AutoReloadActivity.class, 5000);
    }

    /**
     * A successful submit finishes the screen; the latest toast then tells activation apart from
     * deactivation.
     */
    private static void submit(AutoReloadActivity reload, String toast) {
        click(reload, R.id.buttonSubmit);
        assertTrue(Host.run(5000, reload::isFinishing));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void turnAutoReloadOnWithASavedCardThenOff() throws Exception {
        click(openWallet(0), R.id.buttonManageCard);
        // Going back from the card list returns to the wallet, where openAutoReload looks for its
        // button.
        saveCard(Host.waitFor(ManageCardActivity.class, 5000), "5555555555554444").onBackPressed();
        AutoReloadActivity reload = openAutoReload();
        // This label shows once a saved card exists; with none saved the form shows the
        // empty-cards message instead, as the second test checks.
        assertTrue(shows("Auto reload when balance goes below", 5000));
        type(reload, R.id.editTextAmount, "800");
        click(reload, R.id.textViewRecurringAmountOption);
        pick("₹1000");
        click(reload, R.id.textViewCardOption);
        pick("XXXX XXXX XXXX 4444");
        ((Switch) reload.findViewById(R.id.switchStatus)).setChecked(true);
        submit(reload, "Auto reload activated successfully");

        // the card that reloads the wallet cannot be removed
        click(Host.waitFor(WalletActivity.class, 5000), R.id.buttonManageCard);
        assertTrue(shows("XXXX XXXX XXXX 4444", 5000));
        // The card chosen above reloads the wallet, so its removal is refused even after the
        // confirm dialog is accepted.
        click(Host.top(), R.id.imageButtonDelete);
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows("This card is used for auto reload and cannot be removed.", 5000));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        Host.top().onBackPressed();

        reload = openAutoReload();
        assertTrue(shows("XXXX XXXX XXXX 4444", 5000));
        // The form refills from the stored settings: the amount "800" as typed, the recurring
        // ₹1000 shown as ₹1,000.00, and the switch on.
        assertEquals("800", ((EditText) reload.findViewById(R.id.editTextAmount)).getText().toString());
        assertTrue(Host.texts(reload).contains("₹1,000.00"));
        assertTrue(((Switch) reload.findViewById(R.id.switchStatus)).isChecked());
        ((Switch) reload.findViewById(R.id.switchStatus)).setChecked(false);
        submit(reload, "Auto reload deactivated successfully");

        reload = openAutoReload();
        assertTrue(shows("XXXX XXXX XXXX 4444", 5000));
        // Turning the switch off is stored too, so the next open shows it off while the card stays
        // selected.
        assertFalse(((Switch) reload.findViewById(R.id.switchStatus)).isChecked());
    }

    @Test
    public void autoReloadNeedsASavedCardAnAmountOfTheMinimumARecurringAmountAndACard() throws Exception {
        openWallet(0);
        AutoReloadActivity reload = openAutoReload();
        assertTrue(shows("You have not saved any cards yet.", 5000));
        reload.onBackPressed();
        click(Host.waitFor(WalletActivity.class, 5000), R.id.buttonManageCard);
        saveCard(Host.waitFor(ManageCardActivity.class, 5000), "4111111111111111").onBackPressed();
        reload = openAutoReload();
        assertTrue(shows("Auto reload when balance goes below", 5000));

        // The checks run in a fixed order and stop at the first failure. The amount must be at
        // least ₹750 (700 fails, 750 passes), then a recurring amount is needed, then a card.
        type(reload, R.id.editTextAmount, "700");
        click(reload, R.id.buttonSubmit);
        assertTrue(message("Enter an amount (minimum ₹750.00)"));
        type(reload, R.id.editTextAmount, "750");
        click(reload, R.id.buttonSubmit);
        assertTrue(message("Select recurring amount"));
        click(reload, R.id.textViewRecurringAmountOption);
        pick("₹750");
        click(reload, R.id.buttonSubmit);
        // A missing card keeps the screen open with its message instead of finishing it.
        assertTrue(shows("Select card", 5000));
        assertFalse(reload.isFinishing());
    }

    @Test
    public void aDecimalPointAloneAsTheAmountAsksForTheMinimum() throws Exception {
        click(openWallet(0), R.id.buttonManageCard);
        saveCard(Host.waitFor(ManageCardActivity.class, 5000), "4111111111111111").onBackPressed();
        AutoReloadActivity reload = openAutoReload();
        assertTrue(shows("Auto reload when balance goes below", 5000));
        // A lone decimal point gets the same minimum message as an amount that is too low.
        type(reload, R.id.editTextAmount, ".");
        click(reload, R.id.buttonSubmit);
        assertTrue(message("Enter an amount (minimum ₹750.00)"));
    }
}
