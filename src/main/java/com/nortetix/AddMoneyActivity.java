/*
 * Lets a signed-in user top up their wallet: they type or pick an amount, the app refreshes its
 * config, and a dialog then shows how the amount splits into CGST, SGST and net value. On Continue
 * a Razorpay checkout opens; Razorpay reports the result back through the PaymentResultListener
 * callbacks. On success the payment id is sent to the server to be captured, and the balance is
 * refreshed. A broadcast receiver registered under this class's name links the config refresh to
 * the breakup dialog, so the dialog only ever opens after a CONFIG_UPDATED broadcast.
 */
package com.nortetix;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.RazorpayRequest;
import com.nortetix.API.StatusResponse;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.AutoRefresh;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements PaymentResultListener so that the checkout opened from this activity delivers
 * onPaymentSuccess or onPaymentError back here.
 */
public class AddMoneyActivity extends AppCompatActivity implements PaymentResultListener {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private TextView textViewAmount;
    private EditText editTextCurrency;
    private EditText editTextAmount;
    private Button buttonAddAmount;
    private Button buttonRs750;
    private Button buttonRs1000;
    private Button buttonRs1500;

    /**
     * Authenticated Retrofit service, created once in onCreate and used for the capture call.
     */
    private ApiInterface apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        textViewAmount = findViewById(R.id.textViewAmount);
        editTextCurrency = findViewById(R.id.editTextCurrency);
        editTextAmount = findViewById(R.id.editTextAmount);
        buttonAddAmount = findViewById(R.id.buttonAddAmount);
        buttonRs750 = findViewById(R.id.buttonRs750);
        buttonRs1000 = findViewById(R.id.buttonRs1000);
        buttonRs1500 = findViewById(R.id.buttonRs1500);

        // Moves the action bar down by the status bar height so it does not sit under the status
        // bar.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        params.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(params);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The prompt and the field hint both show the minimum, formatted from
        // AppConfig.MINIMUM_BALANCE with the currency symbol in front.
        textViewAmount.setText(String.format(getString(R.string.enter_amount_min_s), AppConfig.currencySymbol() + Utils.currencyFormat(AppConfig.MINIMUM_BALANCE)));

        editTextCurrency.setText(AppConfig.currencySymbol());
        editTextAmount.setHint(String.format(getString(R.string.amount_min_s), AppConfig.currencySymbol() + Utils.currencyFormat(AppConfig.MINIMUM_BALANCE)));

        editTextAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Enables the add button only when the typed value is at least the minimum.
                    // Empty or non-numeric text makes Double.valueOf throw; the empty catch then
                    // leaves the button in whatever state it was.
                    if (Double.valueOf(editTextAmount.getText().toString()) >= AppConfig.MINIMUM_BALANCE) {
                        buttonAddAmount.setEnabled(true);
                        buttonAddAmount.setBackgroundResource(R.drawable.button_primary);
                    } else {
                        buttonAddAmount.setEnabled(false);
                        buttonAddAmount.setBackgroundResource(R.drawable.button_gray_border_less);
                    }
                } catch (Exception ex) {

                }
            }
        });

        /*Preload*/
        Checkout.preload(getApplicationContext());


        buttonAddAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Re-checks the minimum on click, because the text can change without the
                    // watcher having enabled the button for it. Non-numeric text goes to the
                    // catch, which shows the same minimum-amount snackbar.
                    if (Double.valueOf(editTextAmount.getText().toString()) < AppConfig.MINIMUM_BALANCE) {
                        Alert.snackbarOk(view, String.format(getString(R.string.enter_amount_min_s), AppConfig.currencySymbol() + Utils.currencyFormat(AppConfig.MINIMUM_BALANCE)));
                    } else {
                        if (User.session()) {
                            // The amount breakup is shown once the refreshed config is broadcast back
                            Utils.getConfig(AddMoneyActivity.this, true);
                        } else {
                            // With no session the user data is cleared, and the alert finishes the
                            // activity instead of starting a payment.
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(AddMoneyActivity.this, null, getString(R.string.session_expired));
                        }
                    }
                } catch (Exception ex) {
                    Alert.snackbarOk(view, String.format(getString(R.string.enter_amount_min_s), AppConfig.currencySymbol() + Utils.currencyFormat(AppConfig.MINIMUM_BALANCE)));
                }
            }
        });

        // Each quick-amount button puts a fixed value in the field. The watcher then runs and
        // enables the add button if that value meets the minimum.
        buttonRs750.setText(String.format(AppConfig.currencySymbol() + "750"));
        buttonRs750.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextAmount.setText("750");
            }
        });
        buttonRs1000.setText(String.format(AppConfig.currencySymbol() + "1000"));
        buttonRs1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextAmount.setText("1000");
            }
        });
        buttonRs1500.setText(String.format(AppConfig.currencySymbol() + "1500"));
        buttonRs1500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextAmount.setText("1500");
            }
        });

        // The filter action is this class's name, and the receiver is not exported, so only
        // broadcasts sent inside the app under that action reach it.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(AddMoneyActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen whenever it comes back into view after the session has ended, for
        // example after a 401 cleared the user.
        if (!User.session()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The exception from unregistering is swallowed, so teardown still completes if the
        // receiver is already gone.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ex) {

        }
    }

    /**
     * Opens the breakup dialog only for an intent whose "action" extra equals CONFIG_UPDATED. A
     * missing extras bundle or extra (the alerts' finish broadcast) throws and closes the screen.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AddMoneyActivity.class.getName())) {
                try {
                    if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.CONFIG_UPDATED)) {
                        amountBreakup();
                    }
                } catch (Exception ex) {
                    finish();
                }
            }
        }
    };

    /**
     * Builds a non-cancelable dialog that treats the entered amount as tax-inclusive and splits it
     * into base amount, CGST and SGST. The dialog uses the CGST and SGST rates that the config
     * refresh has just loaded.
     */
    private void amountBreakup() {

        Dialog amountSplitDialog = new Dialog(this);
        amountSplitDialog.setContentView(R.layout.layout_add_amount_split);
        amountSplitDialog.setCancelable(false);

        TextView textViewTextRechargeAmount = amountSplitDialog.findViewById(R.id.textViewTextRechargeAmount);
        TextView textViewTextCGSTLabel = amountSplitDialog.findViewById(R.id.textViewTextCGSTLabel);
        TextView textViewTextCGST = amountSplitDialog.findViewById(R.id.textViewTextCGST);
        TextView textViewTextSGSTLabel = amountSplitDialog.findViewById(R.id.textViewTextSGSTLabel);
        TextView textViewTextSGST = amountSplitDialog.findViewById(R.id.textViewTextSGST);
        TextView textViewTextAmount = amountSplitDialog.findViewById(R.id.textViewTextAmount);
        Button buttonCancel = amountSplitDialog.findViewById(R.id.buttonCancel);
        Button buttonContinue = amountSplitDialog.findViewById(R.id.buttonContinue);

        // Strips the currency symbol before parsing, in case the field text contains it.
        double rechargeAmount = Double.valueOf(editTextAmount.getText().toString().replace(AppConfig.currencySymbol(), ""));
        double total = 100 * rechargeAmount;

        double cgstAmount = 0;
        double sgstAmount = 0;
        double amount = 0;

        try {
            // Takes the base out of a gross figure: amount = recharge * 100 / (100 + CGST + SGST).
            // For example, with both rates at 9 and a 1000 recharge: 100000 / 118 ≈ 847.46. Each
            // tax is then 847.46 * 9 / 100 ≈ 76.27, and the three parts add back to 1000.
            amount = (total / (AppConfig.CGST + 100 + AppConfig.SGST));
            cgstAmount = amount * AppConfig.CGST / 100;
            sgstAmount = amount * AppConfig.SGST / 100;
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), getString(R.string.somthing_went_wrong), Toast.LENGTH_SHORT).show();
            amountSplitDialog.dismiss();
        }

        textViewTextCGSTLabel.setText(String.format(getString(R.string.CGST_per), Utils.percentage(AppConfig.CGST) + "%"));
        textViewTextSGSTLabel.setText(String.format(getString(R.string.SGST_per), Utils.percentage(AppConfig.SGST) + "%"));

        textViewTextRechargeAmount.setText(AppConfig.currencySymbol() + Utils.currencyFormat(rechargeAmount));
        // The taxes are shown with a leading minus, as deductions from the recharge amount, and
        // the net base goes in the total row.
        textViewTextCGST.setText("-" + AppConfig.currencySymbol() + Utils.currencyFormat(cgstAmount));
        textViewTextSGST.setText("-" + AppConfig.currencySymbol() + Utils.currencyFormat(sgstAmount));
        textViewTextAmount.setText(AppConfig.currencySymbol() + Utils.currencyFormat(amount));

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountSplitDialog.dismiss();
            }
        });

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountSplitDialog.dismiss();
                // Passes the whole entered amount, decimals included, not the net base, to
                // checkout. The taxes are already included in it.
                payWithRazorpay(Double.valueOf(editTextAmount.getText().toString().replace(AppConfig.currencySymbol(), "")));
            }
        });

        amountSplitDialog.show();

        // The window size is set after show(), so the dialog fills the screen width and its height
        // wraps to the content.
        Window window = amountSplitDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Opens Razorpay checkout with this app's key, icon and name, and prefills the user's phone
     * and email.
     */
    private void payWithRazorpay(Double totalAmount) {
        Checkout checkout = new Checkout();
        checkout.setKeyID(getString(R.string.razorpay_key_id));
        checkout.setImage(R.mipmap.ic_launcher_round);

        try {
            JSONObject options = new JSONObject();
            options.put("name", getString(R.string.app_name));
            options.put("description", "");
            options.put("currency", AppConfig.CURRENCY_CODE);
            // Razorpay takes the amount in the currency's smallest unit, so a 750 top-up is sent
            // as 75000 and a 750.50 top-up as 75050.
            options.put("amount", Math.round(totalAmount * 100));
            options.put("phone", User.address.mobile);
            options.put("email", User.email);

            checkout.open(this, options);

        } catch (Exception e) {
            // Any exception from building the options or opening checkout shows an error alert,
            // and no payment starts.
            Alert.alertOkButton(AddMoneyActivity.this, null, "Error in starting Razorpay Checkout!");
        }
    }

    @Override
    public void onPaymentSuccess(String s) {
        Log.d("razorpayPaymentID", s);
        // The payment id from Razorpay is handed straight to the server capture call. The wallet
        // is credited only when that call succeeds.
        razorpayCapture(this, s);
    }

    @Override
    public void onPaymentError(int i, String s) {
        Alert.alertOkButton(AddMoneyActivity.this, null, "Payment Failed!");
    }

    /**
     * Asks the server to capture the Razorpay payment and maps the reply to the UI. Only HTTP
     * success, body status 200 and message "success" together count as credited; then it shows a
     * toast, refreshes the balance and closes. A 401 in the body or the HTTP code clears the user
     * and ends the screen; other outcomes show a failure alert.
     */
    private void razorpayCapture(Context context, String paymentId) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);

            RazorpayRequest razorpayRequest = new RazorpayRequest();
            razorpayRequest.paymentId = paymentId;
            // The amount is read from the field again, decimals included, and scaled by 100,
            // matching the value sent to checkout.
            razorpayRequest.amount = (int) Math.round(Double.valueOf(editTextAmount.getText().toString().replace(AppConfig.currencySymbol(), "")) * 100);

            apiService.razorpayCapture(razorpayRequest).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    // The progress indicator shown before the call is hidden first in both
                    // callbacks, whatever the result.
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        if (response.body().getStatus() == 200) {
                            if (response.body().getMessage().equalsIgnoreCase("success")) {
                                Toast.makeText(context, getString(R.string.amount_added_successfully), Toast.LENGTH_SHORT).show();
                                AutoRefresh.accountBalance(context);
                                finish();
                            } else {
                                Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                            }
                        } else if (response.body().getStatus() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            // PAYMENT_FAILED from the server gets its own message. Any other
                            // non-200, non-401 status gets the generic error.
                            if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.PAYMENT_FAILED)) {
                                Alert.alertOkButton(context, null, getString(R.string.payment_failed));
                            } else {
                                Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                            }
                        }
                    } else {
                        if (response.code() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.server_failed));
                        }
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    Alert.hideProgress();

                    Alert.alertOkButton(context, null, getString(R.string.server_failed));
                }
            });
        } else {
            Alert.alertOkButton(context, null, getString(R.string.no_internet_connection));
        }
    }
}
