/*
 * Promo code tests build on WalletTestCase, whose openAccountRow takes the wallet's starting
 * balance and an account row. This is borne out by 20 plus 100 giving 120, and by 0 plus 50 giving
 * 50. Codes are redeemed through redeem, and balances are checked on the server by userId.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;

import stubserver.Host;

public class PromoCodeTest extends WalletTestCase {

    /**
     * The code is typed into whichever screen is on top. The expected answer must appear within
     * 5000 ms, and the answer also serves as the assertion message.
     */
    private static void redeem(String code, String answer) {
        type(Host.top(), R.id.editTextPromocode, code);
        click(Host.top(), R.id.buttonSubmit);
        assertTrue(answer, shows(answer, 5000));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void redeemACodeAndSeeItInTheHistory() {
        PromoCodeActivity promo = (PromoCodeActivity) openAccountRow(20, R.string.promocode);
        redeem("WELCOME100", "₹100.00 has been added to your wallet.");
        assertTrue(Host.run(5000, promo::isFinishing));
        // 20 at the start plus WELCOME100's 100 gives 120 on the server.
        assertEquals(120.0, server.balance(userId), 0.001);

        AccountActivity account = Host.waitFor(AccountActivity.class, 5000);
        assertTrue(shows("₹120.00", 5000));
        tapText(account, account.getString(R.string.promocode_history));
        Host.waitFor(PromoCodeHistoryActivity.class, 5000);
        assertTrue(shows("WELCOME100", 5000));
        assertTrue(Host.texts(Host.top()).contains("₹100.00"));
    }

    @Test
    public void emptyUnknownAndUsedCodesAreRefused() {
        openAccountRow(0, R.string.promocode_history);
        assertTrue(shows("You have not used any promo codes yet.", 5000));
        Host.top().onBackPressed();
        AccountActivity account = Host.waitFor(AccountActivity.class, 5000);
        tapText(account, account.getString(R.string.promocode));
        PromoCodeActivity promo = Host.waitFor(PromoCodeActivity.class, 5000);

        // An empty submission is stopped on the device with "Enter promo code".
        click(promo, R.id.buttonSubmit);
        assertTrue(shows("Enter promo code", 5000));
        redeem("NOSUCHCODE", "Invalid promo code");
        redeem("GREEN50", "₹50.00 has been added to your wallet.");
        // A successful redeem closes the promo screen, as the first test shows, so it is reopened
        // from the account screen before the code is reused.
        tapText(account, account.getString(R.string.promocode));
        redeem("GREEN50", "This promo code has already been used.");
        // Only the first GREEN50 counted: 0 plus 50.
        assertEquals(50.0, server.balance(userId), 0.001);
    }
}
