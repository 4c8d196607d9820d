/*
 * Checks that the wallet shows the starting balance, and after a visit to AutoReloadActivity shows
 * the server's new balance with grouping.
 */
package com.nortetix;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubserver.Host;

public class WalletTest extends WalletTestCase {

    @Test
    public void walletShowsTheBalanceAndRefreshesItWhenItComesBack() {
        WalletActivity wallet = openWallet(420.5);
        assertTrue(shows("₹420.50", 5000));

        // The balance changes on the server before leaving, so ₹1,420.50 can only appear if the
        // wallet reloads when it comes back to the top.
        server.setBalance(userId, 1420.5);
        click(wallet, R.id.buttonAutoReload);
        Host.waitFor(AutoReloadActivity.class, 5000).onBackPressed();
        assertTrue(Host.texts(Host.top()), shows("₹1,420.50", 5000));
    }
}
