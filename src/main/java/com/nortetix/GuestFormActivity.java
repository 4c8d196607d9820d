/*
 * Collects a guest's phone number and email, takes a fixed pre-authorisation payment through
 * Razorpay Checkout and, once the server accepts that payment, starts charging on the chosen
 * station port. The station, port and list position arrive as intent extras. Continue validates
 * the form, then either opens checkout or, if a paid payment still has no server answer, sends
 * that payment again. A successful checkout reaches onPaymentSuccess, which records the payment id
 * and posts a PreAuthorizationRequest; a 200 status fills the static Guest fields and hands off to
 * WebSocketStart, while other statuses become alert dialogs. A broadcast receiver closes the
 * screen when the chosen port's status changes.
 */
package com.nortetix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.ChargerIssueRequest;
import com.nortetix.API.PreAuthorizationRequest;
import com.nortetix.API.StatusResponse;
import com.nortetix.Class.Guest;
import com.nortetix.Class.Station;
import com.nortetix.Class.StationShort;
import com.nortetix.Task.WebSocketStart;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;
import com.google.gson.Gson;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing PaymentResultListener lets Razorpay Checkout report the outcome of the payment
 * opened here to onPaymentSuccess or onPaymentError on this activity.
 */
public class GuestFormActivity extends AppCompatActivity implements PaymentResultListener {
    /**
     * Deserialised from the stationShort extra; its stationId and referNo feed the
     * pre-authorisation request, the charging start and the broadcast match.
     */
    private StationShort stationShort;
    /**
     * Deserialised from the port extra; its id is sent with the request and compared against
     * incoming port status broadcasts.
     */
    private Station.Port port;
    /**
     * Read from the position extra, stays 0 if absent, and is only passed on to
     * ChargerIssueRequest.
     */
    private int position = 0;
    private ConstraintLayout constraintLayoutActionBar;
    private CountryCodePicker countryCodePicker;
    private EditText editTextPhone, editTextEmail;
    private TextView textViewInfo, textViewInfo2;
    private Button buttonContinue, buttonCancel;
    /**
     * Filled in onCreate with 21 entries: the current year and the twenty years after it.
     */
    private ArrayList<String> yearList = new ArrayList<>();
    /**
     * A payment that went through but whose pre-authorisation got no answer from the server; the
     * next Continue sends it again instead of paying twice.
     */
    private String paidPaymentId;

    /**
     * Built once in onCreate, so any request made before onCreate finishes would have no service.
     */
    private ApiInterface apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_form);

        try {
            // Each extra is a Gson JSON string; a missing bundle or malformed JSON throws, and the
            // screen closes through onBackPressed.
            stationShort = new Gson().fromJson(getIntent().getExtras().getString("stationShort"), StationShort.class);
            port = new Gson().fromJson(getIntent().getExtras().getString("port"), Station.Port.class);
            position = getIntent().getExtras().getInt("position");
        } catch (Exception e) {
            onBackPressed();
        }

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        countryCodePicker = findViewById(R.id.countryCodePicker);
        editTextPhone = findViewById(R.id.editTextPhone);
        editTextEmail = findViewById(R.id.editTextEmail);
        textViewInfo = findViewById(R.id.textViewInfo);
        textViewInfo2 = findViewById(R.id.textViewInfo2);
        buttonContinue = findViewById(R.id.buttonContinue);
        buttonCancel = findViewById(R.id.buttonCancel);

        //Apply Dynamic Margin
        ConstraintLayout.LayoutParams constraintLayoutActionBarParam = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        // A top margin equal to the status bar height keeps the custom action bar from sitting
        // under the status bar.
        constraintLayoutActionBarParam.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(constraintLayoutActionBarParam);

        apiService = ApiClient.getClient().create(ApiInterface.class);

        // Both texts show configured amounts prefixed with the currency symbol: the
        // pre-authorisation amount and the processing fee.
        textViewInfo.setText(String.format(getString(R.string.use_as_guest_pre_capture_info), getString(R.string.app_name), AppConfig.currencySymbol() + Utils.currencyFormat(AppConfig.PAY_AS_YOU_PREE_AUTHORIZATION_AMOUNT)));
        textViewInfo2.setText(String.format(getString(R.string.use_as_guest_pre_capture_info_2), AppConfig.currencySymbol() + Utils.currencyFormat(AppConfig.PAY_AS_YOU_GO_PROCESSING_FEE)));

        countryCodePicker.setCountryForNameCode(AppConfig.COUNTRY_CODE);
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                // Choosing the country whose phone code is 506 caps the phone field at 8
                // characters; any other country caps it at 10, replacing whatever filter was set
                // before.
                if (selectedCountry.getPhoneCode().equalsIgnoreCase("506")) {
                    editTextPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                } else {
                    editTextPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                }
            }
        });


        // The loop bound is inclusive, so i runs 0 through 20.
        for (int i = 0; i <= 20; i++) {
            yearList.add(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + i));
        }

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyBoard(GuestFormActivity.this);
                // Checks run in order and the first failure shows a snackbar and stops, so payment
                // starts only when all four pass.
                if (editTextPhone.getText().length() == 0) {
                    Alert.snackbarOk(view, getString(R.string.enter_mobile));
                } else if (!Utils.isValidPhone(editTextPhone.getText().toString())) {
                    Alert.snackbarOk(view, getString(R.string.invalid_mobile));
                } else if (editTextEmail.getText().length() == 0) {
                    Alert.snackbarOk(view, getString(R.string.enter_email_id));
                } else if (!Utils.isValidEmail(editTextEmail.getText().toString())) {
                    Alert.snackbarOk(view, getString(R.string.enter_valid_email_id));
                } else if (paidPaymentId != null) {
                    preAuthorizationAmount(GuestFormActivity.this, paidPaymentId);
                } else {
                    // The configured amount is formatted by Utils.numberFormat and must parse as a
                    // whole number; for example a result of "50" opens checkout for 50 units.
                    payWithRazorpay(Long.parseLong(Utils.numberFormat(String.valueOf(AppConfig.PAY_AS_YOU_PREE_AUTHORIZATION_AMOUNT))));
                }
            }
        });

        // Preloading Checkout here loads its resources before the user taps Continue, so opening
        // it later is quicker.
        Checkout.preload(getApplicationContext());

        // The filter action is this class's name, and RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(GuestFormActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        // finish is called after the default back handling so the activity closes even if the
        // superclass does not end it.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With no device token the screen closes; otherwise it becomes the app-wide current
        // context used by other code.
        if (AppConfig.DEVICE_TOKEN.length() == 0) {
            finish();
        } else {
            AppConfig.CURRENT_CONTEXT = this;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the call is wrapped and the error ignored.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Opens Razorpay Checkout for an amount in whole currency units; any JSON or checkout
     * exception shows an error dialog instead of a payment screen.
     */
    private void payWithRazorpay(Long amount) {
        /**
         * Instantiate Checkout
         */
        Checkout checkout = new Checkout();

        /**
         * Set the key id
         */
        checkout.setKeyID(getString(R.string.razorpay_key_id));

        /**
         * Set your logo here
         */
        checkout.setImage(R.mipmap.ic_launcher_round);

        /**
         * Reference to current activity
         */
        final Activity activity = this;

        /**
         * Pass your payment options to the Razorpay Checkout as a JSONObject
         */
        try {
            JSONObject options = new JSONObject();

            options.put("name", getString(R.string.app_name));
            options.put("description", "Guest User");
            options.put("currency", AppConfig.CURRENCY_CODE);
            // Razorpay expects the smallest currency unit, so 50 becomes 5000.
            options.put("amount", amount * 100);

            // Phone and email from the form prefill the checkout contact fields.
            options.put("phone", editTextPhone.getText().toString());

            options.put("email", editTextEmail.getText().toString());

            checkout.open(activity, options);

        } catch (Exception e) {
            Alert.alertOkButton(GuestFormActivity.this, null, "Error in starting Razorpay Checkout!");
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        Log.d("razorpayPaymentID", razorpayPaymentID);
        // Stored before the request so that a network error or server error leaves it for the next
        // Continue to resend.
        paidPaymentId = razorpayPaymentID;

        preAuthorizationAmount(this,razorpayPaymentID);
    }

    @Override
    public void onPaymentError(int code, String response) {
        Alert.alertOkButton(GuestFormActivity.this, null, "Payment Failed!");
    }

    private void preAuthorizationAmount(Context context,String razorpayPaymentID) {
        // Offline, only a snackbar appears; paidPaymentId is untouched so the payment can be
        // resent later.
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);
            PreAuthorizationRequest preAuthorizationRequest = new PreAuthorizationRequest();
            preAuthorizationRequest.stationId = stationShort.stationId;
            preAuthorizationRequest.portId = port.id;
            preAuthorizationRequest.email = editTextEmail.getText().toString();
            preAuthorizationRequest.countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
            preAuthorizationRequest.phone = editTextPhone.getText().toString();
            preAuthorizationRequest.authorizeAmount = AppConfig.PAY_AS_YOU_PREE_AUTHORIZATION_AMOUNT;
            preAuthorizationRequest.paymentId = razorpayPaymentID;
            preAuthorizationRequest.currencyCode = AppConfig.CURRENCY_CODE;

            // The call runs asynchronously and Retrofit delivers the callbacks on the Android main
            // thread, which is why they can touch views and dialogs directly.
            apiService.preAuthorizationAmount(preAuthorizationRequest).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();
                    // Only an HTTP success clears paidPaymentId; a non-2xx reply shows the server
                    // error and keeps the id for a retry.
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // The server has answered for this payment, so it is not sent again.
                        paidPaymentId = null;
                        // The outcome is decided by the status field in the response body, not by
                        // the HTTP code.
                        if (response.body().getStatus() == 200) {
                            // The request's contact fields are copied into static Guest fields, so
                            // later code reads the guest's details from there.
                            Guest.email = preAuthorizationRequest.email;
                            Guest.countryCode = preAuthorizationRequest.countryCode;
                            Guest.mobile = preAuthorizationRequest.phone;
                            Guest.address = preAuthorizationRequest.billingAddress;
                            Guest.zipCode = preAuthorizationRequest.zipCode;

                            // Charging starts by building a ChargerIssueRequest for this station
                            // and port and starting WebSocketStart with the same station, referNo,
                            // port id and guest mobile.
                            ChargerIssueRequest chargerIssueRequest = new ChargerIssueRequest(GuestFormActivity.this, position, stationShort, port, "Start Charging", true);
                            new WebSocketStart(GuestFormActivity.this, stationShort.stationId, stationShort.referNo, port.id, 0, Guest.mobile, chargerIssueRequest, true).start();
                        } else {
                            // Each known server message maps to its own string resource; any
                            // unmatched message falls through to the generic error.
                            if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.CAPTURE_FAILED)) {
                                Alert.alertOkButton(context, null, getString(R.string.capture_amount_failed));
                            } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.INVALID_STATION_ID)) {
                                Alert.alertOkButton(context, null, getString(R.string.invalid_station_id));
                            } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.STATION_ALREADY_INUSE)) {
                                Alert.alertOkButton(context, null, getString(R.string.station_already_inuse));
                            } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.PHONE_NUMBER_ALREADY_REGISTERED)) {
                                // An already registered number gets a separate alert that invites
                                // the guest to log in instead of a plain OK dialog.
                                Alert.alertGuestToLogin(context, getString(R.string.phone_number_already_registered_login_to_proceed));
                            } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.PHONE_NUMBER_ALREADY_INUSE)) {
                                Alert.alertOkButton(context, null, getString(R.string.phone_number_already_inuse));
                            } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.AMOUNT_REVERSED)) {
                                Alert.alertOkButton(context, null, getString(R.string.reversal_has_been_initiated));
                            } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.REVERSAL_FAILED)) {
                                Alert.alertOkButton(context, null, getString(R.string.reversal_failed));
                            } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.PORT_RESERVED)) {
                                Alert.alertOkButton(context, null, getString(R.string.port_reserved));
                            } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.PORT_NOT_AVAILABLE)) {
                                Alert.alertOkButton(context, null, getString(R.string.port_not_available));
                            } else {
                                Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                            }
                        }
                    } else {
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable e) {
                    // A network failure hides the progress and shows a snackbar, keeping
                    // paidPaymentId for a retry.
                    Alert.hideProgress();
                    Alert.snackbarOk(buttonContinue, getString(R.string.server_failed));
                }
            });
        } else {
            Alert.snackbarOk(buttonContinue, getString(R.string.no_internet_connection));
        }
    }

    /**
     * Closes the form while a guest is filling it if the chosen port's status changes.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(GuestFormActivity.class.getName())) {
                try {
                    // All three must match: a port status update action, this station's referNo
                    // and this port's id; updates for other ports are ignored.
                    if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.PORT_STATUS_UPDATE) && intent.getExtras().getString("referNo").equalsIgnoreCase(stationShort.referNo) && intent.getExtras().getInt("portId") == port.id) {
                        finish();
                    }
                } catch (Exception e) {
                    // A broadcast with missing extras throws here, and that also closes the
                    // screen.
                    finish();
                }
            }
        }
    };

}
