/*
 * Lets a signed-in user redeem a promo code. The submit button rejects an empty entry; otherwise
 * addPromoCode posts the code through the authenticated Retrofit client, and on a 200 status it
 * refreshes the account balance and reports the credited amount. The screen finishes when the
 * session check in onResume fails or when a broadcast whose action is this class's name arrives.
 * The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.nortetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.PromCodeResponse;
import com.nortetix.API.PromoCodeRequest;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.AutoRefresh;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromoCodeActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private EditText editTextPromocode;
    private Button buttonSubmit;
    private ApiInterface apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promo_code);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);

        editTextPromocode = findViewById(R.id.editTextPromocode);
        buttonSubmit = findViewById(R.id.buttonSubmit);

        // Moves the custom action bar down by the status bar height so it sits below the status
        // bar.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        params.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(params);

        // Uses getAuthClient, unlike the one-time-code screen, which uses getClient.
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.hideKeyBoard(PromoCodeActivity.this);

                // Only emptiness is checked on the device; a single space has length 1 and is sent
                // as a code.
                if (editTextPromocode.getText().length() == 0) {
                    Alert.snackbarOk(view, getString(R.string.enter_promocode));
                } else {
                    addPromoCode(PromoCodeActivity.this);
                }

            }
        });

        // Registered as not exported, so broadcasts from other apps do not reach this receiver;
        // the filter accepts only this class's name as the action.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(PromoCodeActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);


    }

    /**
     * Finishes directly, without running the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs every time the screen comes back to the front, so a session cleared elsewhere
        // closes this screen.
        if (!User.session())
            finish();

    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared again even though the filter already allows only this action.
            if (intent.getAction().equals(PromoCodeActivity.class.getName()))
                finish();

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws if the receiver is not registered; any exception is ignored so
        // teardown can finish.
        try {

            unregisterReceiver(broadcastReceiver);

        } catch (Exception e) {

        }

    }

    private void addPromoCode(final Context context) {

        if (Utils.isOnline(context)) {

            Alert.showProgress(context);

            PromoCodeRequest promoCodeRequest = new PromoCodeRequest();
            promoCodeRequest.code = editTextPromocode.getText().toString();

            apiService.addPromoCode(promoCodeRequest).enqueue(new Callback<PromCodeResponse>() {
                @Override
                public void onResponse(@NonNull Call<PromCodeResponse> call, @NonNull Response<PromCodeResponse> response) {

                    Alert.hideProgress();

                    if (response.isSuccessful()) {

                        Utils.printResponseTime(response);

                        if (response.body().getStatus() == 200) {

                            // The balance refresh is started before the confirmation dialog is
                            // shown.
                            AutoRefresh.accountBalance(context);

                            // The amount is formatted with Utils.currencyFormat, prefixed with the
                            // configured currency symbol, and inserted into the wallet message.
                            Alert.alertOkButtonWithFinishActivity(context, null, String.format(
                                    getString(R.string.s_added_to_your_wallet),
                                    AppConfig.currencySymbol() + Utils.currencyFormat(response.body().getData().getAmount())));

                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.INVALID_PROMOCODE)) {
                            Alert.alertOkButton(context, null, getString(R.string.invalid_promocode));
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.PROMOCODE_ALREADY_USED)) {
                            Alert.alertOkButton(context, null, getString(R.string.promocode_already_used));
                        } else if (response.code() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }

                    } else if (response.code() == 401) {
                        User.clear();
                        Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                    } else {

                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                    }

                }

                // Failures with no HTTP reply show a snackbar anchored to the submit button.
                @Override
                public void onFailure(@NonNull Call<PromCodeResponse> call, @NonNull Throwable t) {

                    Alert.hideProgress();
                    Alert.snackbarOk(buttonSubmit, getString(R.string.server_failed));
                }
            });

        } else {
            Alert.snackbarOk(buttonSubmit, getString(R.string.no_internet_connection));
        }

    }
}
