package com.nortetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.nortetix.Class.User;


import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.Host;

/** Opens the wallet screens the way a signed-in driver does, and answers the payment pages as their users would. */
public abstract class WalletTestCase extends AppTestCase {

    protected int userId;

    /** Signs a new driver in with this balance and opens the Account menu row with this title. */
    protected Activity openAccountRow(double balance, int titleId) {
        MainActivity main = signIn(newDriver(balance));
        userId = User.userId;
        NavigationView navigation = main.findViewById(R.id.navigationView);
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_account));
        AccountActivity account = Host.waitFor(AccountActivity.class, 5000);
        tapText(account, account.getString(titleId));
        Host.run(5000, () -> !(Host.top() instanceof AccountActivity));
        return Host.top();
    }

    protected WalletActivity openWallet(double balance) {
        openAccountRow(balance, R.string.my_wallet);
        return Host.waitFor(WalletActivity.class, 5000);
    }

    /** Clicks the clickable view that holds the text (a button, a list row, scrolled to if need be). */
    protected static void tapText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; view == null && list != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Host.run(100, null);
            view = findText(list, text);
        }
        while (view != null && !view.isClickable()) view = (View) view.getParent();
        if (view == null) throw new AssertionError("no clickable \"" + text + "\" on " + Host.texts(activity));
        view.performClick();
        Host.run(200, null);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }


    /** Picks the item that starts with this text from the showing list dialog (country picker, option lists). */
    protected static void pick(String text) {
        Host.run(5000, () -> Host.dialog() != null);
        Dialog dialog = Host.dialog();
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).startsWith(text)) {
                list.performItemClick(null, i, i);
                Host.run(200, null);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Fills AddCardActivity's billing address (the country from the picker) and continues to the gateway. */
    protected static WorldPayActivity billingAddress(Activity addCard) {
        type(addCard, R.id.editTextAddressLine1, "12 Residency Road");
        type(addCard, R.id.editTextCity, "Bengaluru");
        type(addCard, R.id.editTextState, "Karnataka");
        type(addCard, R.id.editTextZipCode, "560025");
        click(addCard, R.id.textViewCountry);
        pick("India");
        click(addCard, R.id.buttonContinue);
        return Host.waitFor(WorldPayActivity.class, 5000);
    }

    /**
     * Answers the gateway's hosted page as the card holder and the WebView would (a WebView loads nothing here):
     * submits the card to the page the activity loaded, redirects off, and hands the redirect to its WebViewClient.
     */
    protected static void payOnHostedPage(WorldPayActivity worldPay, String number, String month, String year) throws Exception {
        WebView webView = worldPay.findViewById(R.id.webView);
        HttpUrl submit = HttpUrl.get(shadowOf(webView).getLastLoadedUrl()).newBuilder()
                .addQueryParameter("CardNumber", number).addQueryParameter("ExpirationMonth", month)
                .addQueryParameter("ExpirationYear", year).addQueryParameter("CVV", "123").build();
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();
        try (Response response = client.newCall(new Request.Builder().url(submit).build()).execute()) {
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, response.header("Location"));
        }
        Host.run(300, null);
    }

    /** Saves a paid card through Manage cards, Add card and the gateway; ends back on Manage cards. */
    protected ManageCardActivity saveCard(ManageCardActivity manage, String number) throws Exception {
        click(manage, R.id.buttonAddCard);
        WorldPayActivity worldPay = billingAddress(Host.waitFor(AddCardActivity.class, 5000));
        server.setPaid(true);
        try {
            payOnHostedPage(worldPay, number, "12", "30");
        } finally {
            server.setPaid(false);
        }
        return Host.waitFor(ManageCardActivity.class, 5000);
    }
}
