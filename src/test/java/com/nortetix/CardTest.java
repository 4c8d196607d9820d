/*
 * Covers card handling through the hosted payment page. A card is added from the card list by
 * filling a billing address, which opens WorldPayActivity with a web page, and the card is then
 * paid on that page. Saved cards come back masked to their last four digits with their expiry, and
 * can be removed after a confirmation. The gateway's refusals show as alerts. The last test uses
 * the same screens to top up the wallet with a card, saving it only when asked.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.nortetix.Class.User;
import com.nortetix.Utils.AppConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.Host;

public class CardTest extends WalletTestCase {

    /**
     * Opens the wallet with a zero balance, taps its manage-card button and waits up to 5 s for
     * the card list.
     */
    private ManageCardActivity openManageCards() {
        click(openWallet(0), R.id.buttonManageCard);
        return Host.waitFor(ManageCardActivity.class, 5000);
    }

    /** The hosted page as the card holder sees it. */
    private static String hostedPage(WorldPayActivity worldPay) throws Exception {
        // Robolectric's WebView does not fetch pages, so the page is downloaded again over HTTP
        // from the URL the screen last loaded.
        String url = shadowOf((WebView) worldPay.findViewById(R.id.webView)).getLastLoadedUrl();
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    @Test
    public void saveACardSeeItListedAndRemoveIt() throws Exception {
        ManageCardActivity manage = openManageCards();
        assertTrue(shows("You have not saved any cards yet.", 5000));

        // The number is typed with spaces, and the list shows it masked as XXXX XXXX XXXX 1111
        // with expiry 12/30.
        manage = saveCard(manage, "4111 1111 1111 1111");
        assertEquals("Card added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(shows("XXXX XXXX XXXX 1111", 5000));
        assertTrue(Host.texts(manage).contains("12/30"));

        click(manage, R.id.imageButtonDelete);
        assertTrue(shows("Do you want to remove this card?", 5000));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows("You have not saved any cards yet.", 5000));
        // After the confirmed removal the list is empty again, and the toast confirms it.
        assertEquals("Card removed successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBillingAddressIsChecked() {
        click(openManageCards(), R.id.buttonAddCard);
        AddCardActivity addCard = Host.waitFor(AddCardActivity.class, 5000);
        // Started from the card list, the screen hides the save-card checkbox; add-money mode
        // shows it, as the last test checks.
        assertEquals(View.GONE, addCard.findViewById(R.id.checkBoxSaveCard).getVisibility());
        click(addCard, R.id.buttonContinue);
        assertTrue(message("Enter address line 1"));
        type(addCard, R.id.editTextAddressLine1, "12 Residency Road");
        type(addCard, R.id.editTextCity, "Bengaluru");
        type(addCard, R.id.editTextState, "Karnataka");
        click(addCard, R.id.buttonContinue);
        assertTrue(message("Enter country"));
        click(addCard, R.id.textViewCountry);
        pick("India");
        type(addCard, R.id.editTextZipCode, "5600");
        click(addCard, R.id.buttonContinue);
        // A four-digit zip is refused and the address screen stays on top.
        assertTrue(shows("Enter a valid zip code", 5000));
        assertTrue(Host.top() == addCard);
    }

    @Test
    public void theGatewayRefusesInvalidExpiredAndDeclinedCards() throws Exception {
        click(openManageCards(), R.id.buttonAddCard);
        AddCardActivity addCard = Host.waitFor(AddCardActivity.class, 5000);
        // Each row holds a card number, expiry month, expiry year and the alert text expected for
        // it. The last row's card and expiry are paid in the final test once the server is set to
        // paid, so here the decline follows the unpaid flag.
        String[][] cards = {{"4111111111111112", "12", "30", "Invalid data."}, {"4111111111111111", "01", "20", "The card has expired."},
                {"4111111111111111", "12", "30", "The card was declined."}};
        for (String[] card : cards) {
            WorldPayActivity worldPay = billingAddress(addCard);
            payOnHostedPage(worldPay, card[0], card[1], card[2]);
            // Passing the expected text as the assertion message names the card that failed.
            assertTrue(card[3], shows(card[3], 5000));
            pressDialog(AlertDialog.BUTTON_POSITIVE);
            // Accepting the alert finishes the payment page and returns to the same
            // AddCardActivity, so each loop pass starts from there.
            assertTrue(Host.run(5000, worldPay::isFinishing));
        }
        Host.waitFor(AddCardActivity.class, 2000).onBackPressed();
        // None of the refused cards was saved.
        assertTrue(shows("You have not saved any cards yet.", 5000));
    }

    /** No screen of the first commit starts AddCardActivity as "Add Money": the test starts it with the extras it reads. */
    @Test
    public void addMoneyWithACardThroughTheGatewayWithAndWithoutSavingIt() throws Exception {
        signIn(newDriver(100));
        // The signed-in user's id is kept so balances can be read from the server.
        userId = User.userId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCardActivity.class)
                .putExtra("type", AppConfig.ADD_MONEY).putExtra("amount", 1000.0);

        AddCardActivity addCard = Host.launch(AddCardActivity.class, intent);
        CheckBox saveCard = addCard.findViewById(R.id.checkBoxSaveCard);
        // In add-money mode the save box shows and starts unchecked.
        assertTrue(saveCard.isShown());
        assertFalse(saveCard.isChecked());
        WorldPayActivity worldPay = billingAddress(addCard);
        // Without saving, the hosted page charges the top-up itself: ₹1000 shown as 1000.00.
        assertTrue(hostedPage(worldPay).contains("Amount: 1000.00"));
        server.setPaid(true);
        try {
            payOnHostedPage(worldPay, "4111111111111111", "12", "30");
            assertTrue(Host.run(5000, addCard::isFinishing));
            assertEquals("Amount added successfully", ShadowToast.getTextOfLatestToast());
            assertEquals(1100.0, server.balance(userId), 0.001);

            addCard = Host.launch(AddCardActivity.class, intent);
            ((CheckBox) addCard.findViewById(R.id.checkBoxSaveCard)).setChecked(true);
            worldPay = billingAddress(addCard);
            // With saving checked the hosted page asks for 0.00, yet the balance still grows by
            // 1000 (1100 to 2100).
            assertTrue(hostedPage(worldPay).contains("Amount: 0.00"));
            payOnHostedPage(worldPay, "5555555555554444", "12", "30");
            assertTrue(Host.run(5000, addCard::isFinishing));
        } finally {
            // Reset even on failure, because the server is shared between tests.
            server.setPaid(false);
        }
        assertEquals(2100.0, server.balance(userId), 0.001);
        Host.launch(ManageCardActivity.class, new Intent(RuntimeEnvironment.getApplication(), ManageCardActivity.class));
        assertTrue(shows("XXXX XXXX XXXX 4444", 5000));
        // Only the card paid with the box checked was saved; the first card's last digits do not
        // appear.
        assertFalse(Host.texts(Host.top()).contains("1111"));
    }
}
