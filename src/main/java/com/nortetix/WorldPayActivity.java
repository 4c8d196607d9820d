/*
 * Runs the card gateway's hosted payment page in a WebView and turns its answer into a server
 * call. onCreate reads a WorldPayRequest from the JSON extra worldPayRequest and loads the hosted
 * page for its transactionSetupID. Each navigation is then checked for a HostedPaymentStatus query
 * parameter. A completed payment with response code 0 goes to payment, which posts the card
 * details to one of three endpoints chosen by the request's type and canSaveCard; on success it
 * refreshes the balance, broadcasts to AddCardActivity and closes. Cancellation closes the screen,
 * and any other status shows the gateway's message.
 */
package com.nortetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.StatusResponse;
import com.nortetix.API.WorldPayPaymentRequest;
import com.nortetix.Class.User;
import com.nortetix.Class.WorldPayRequest;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.AutoRefresh;
import com.nortetix.Utils.Utils;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorldPayActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonClose;
    private WebView webView;

    private WorldPayRequest worldPayRequest = new WorldPayRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world_pay);

        try {
            // The field's initial empty request is kept only when this line throws, for example
            // when the intent carries no extras at all.
            worldPayRequest = new Gson().fromJson(getIntent().getExtras().getString("worldPayRequest"), WorldPayRequest.class);
        } catch (Exception e) {
        }

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonClose = findViewById(R.id.imageButtonClose);
        webView = findViewById(R.id.webView);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        layoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The hosted page ends by going to the return URL, whose query carries the gateway's answer
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation passes through here; URLs without a HostedPaymentStatus
                // parameter load normally because false is returned.
                Uri uri = Uri.parse(url);
                String status = uri.getQueryParameter("HostedPaymentStatus");
                if (status == null) {
                    return false;
                }
                // Only status Complete together with ExpressResponseCode 0 counts as paid.
                // Complete with any other code falls to the last branch and shows
                // ExpressResponseMessage.
                if (status.equalsIgnoreCase("Complete") && "0".equals(uri.getQueryParameter("ExpressResponseCode"))) {
                    payment(WorldPayActivity.this, uri);
                } else if (status.equalsIgnoreCase("Cancelled")) {
                    finish();
                } else {
                    String message = uri.getQueryParameter("ExpressResponseMessage");
                    // The gateway's message is preferred; the raw status text is shown only when
                    // the message is missing.
                    Utils.worldPayAlert(WorldPayActivity.this, message == null ? status : message, true);
                }
                // true stops the WebView from loading the return URL itself, since its answer has
                // already been handled here.
                return true;
            }
        });
        // The TransactionSetupID picks which prepared transaction this page completes.
        webView.loadUrl(PaymentConfig.WorldPay.HOSTED_PAYMENT_URL() + "?TransactionSetupID=" + worldPayRequest.transactionSetupID);

        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(WorldPayActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!User.session()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WorldPayActivity.class.getName())) {
                finish();
            }
        }
    };

    // Saves the card and/or adds the amount with the card the gateway has just taken
    private void payment(final Context context, Uri uri) {
        WorldPayPaymentRequest request = new WorldPayPaymentRequest();
        // Card fields come from the return URL's query, and getQueryParameter gives null for any
        // parameter the gateway left out.
        request.cardNo = uri.getQueryParameter("LastFour");
        request.expiryMonth = uri.getQueryParameter("ExpirationMonth");
        request.expiryYear = uri.getQueryParameter("ExpirationYear");
        request.cardName = uri.getQueryParameter("CardLogo");
        request.cardType = uri.getQueryParameter("CardLogo");
        // The billing address and amount come from the request this screen was started with, not
        // from the gateway's answer.
        request.billingAddress1 = worldPayRequest.address.addressLine1;
        request.billingZipcode = worldPayRequest.address.zipCode;
        request.networkTransactionId = uri.getQueryParameter("NetTranID");
        request.transactionId = uri.getQueryParameter("TransactionID");
        request.paymentAccountId = uri.getQueryParameter("PaymentAccountID");
        request.amount = worldPayRequest.amount;
        request.transactionStatus = uri.getQueryParameter("ExpressResponseMessage");

        ApiInterface apiService = ApiClient.getAuthClient().create(ApiInterface.class);
        // addWorldPayCard is the default. A request whose type equals ADD_MONEY (in any case)
        // switches to adding the amount, and also saves the card when canSaveCard is true.
        Call<StatusResponse> call = apiService.addWorldPayCard(request);
        if (worldPayRequest.type.equalsIgnoreCase(AppConfig.ADD_MONEY)) {
            call = worldPayRequest.canSaveCard ? apiService.addAmountWithSavingCard(request) : apiService.addAmountWithoutSavingCard(request);
        }

        // Shown after the endpoint is chosen; both callbacks hide it first.
        Alert.showProgress(context);
        call.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                Alert.hideProgress();
                if (response.isSuccessful()) {
                    Utils.printResponseTime(response);
                    if (response.body().getStatus() == 200) {
                        // The toast applies the same type test as the endpoint choice: "amount
                        // added" for ADD_MONEY, "card added" otherwise.
                        Toast.makeText(context, getString(worldPayRequest.type.equalsIgnoreCase(AppConfig.ADD_MONEY) ? R.string.amount_added_successfully : R.string.card_added_successfully), Toast.LENGTH_SHORT).show();
                        AutoRefresh.accountBalance(context);
                        sendBroadcast(new Intent(AddCardActivity.class.getName()));
                        finish();
                    } else {
                        // A body status other than 200 shows the server's own message through
                        // worldPayAlert, the same helper used for gateway errors above.
                        Utils.worldPayAlert(context, response.body().getMessage(), true);
                    }
                } else if (response.code() == 401) {
                    User.clear();
                    Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                } else {
                    // Any other HTTP code, and a failure in onFailure, use the same alert helper
                    // as the session-expired case, not a snackbar.
                    Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.server_failed));
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                Alert.hideProgress();
                Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.server_failed));
            }
        });
    }
}
