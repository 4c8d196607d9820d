/*
 * Lets the user order RFID cards and FOBs shipped to a newly typed address, then submits the order
 * to the server. onCreate reads the two card counts from the intent extras, shows them with the
 * computed price, and wires the back button, country picker and submit button. Submit checks the
 * fields in a fixed order and then calls requestRFIDFOBCard, which builds the request from the
 * fields and sends it asynchronously. The callback turns the server's answer into a success
 * dialog, an in-progress note, a wallet prompt from alertLoadMoney, or an error. A receiver
 * registered in onCreate and released in onDestroy can close the screen, and onResume closes it
 * when no session exists.
 */
package com.nortetix;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.RFIDRequest;
import com.nortetix.API.RFIDRequestResponse;
import com.nortetix.Class.Address;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.AutoRefresh;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;
import com.ybs.countrypicker.CountryPicker;
import com.ybs.countrypicker.CountryPickerListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestRFIDWithNewAddressActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private TextView textViewRFIDCardQty, textViewFOBCardQty, textViewTotal;
    private EditText editTextAddressLine1, editTextAddressLine2, editTextCity,
            editTextState, editTextZipCode;
    private TextView textViewCountry;
    private Button buttonSubmit;

    private CountryPicker countryPicker;

    private ApiInterface apiService;

    /**
     * Card counts read from the intent extras in onCreate. They stay 0 if the extras are missing,
     * and they are copied into the request on submit.
     */
    private int rfid = 0;
    private int fob = 0;

    // Closes this screen when a broadcast with this class name as action arrives
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(RequestRFIDWithNewAddressActivity.class.getName())) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_rfidwith_new_address);

        ////////////// intent extras //////////////////
        try {
            // Bundle.getInt returns 0 for a missing key, so only a null extras bundle reaches the
            // catch. finish() does not stop onCreate, so the rest of setup still runs with both
            // counts at 0.
            rfid = getIntent().getExtras().getInt("RFID");
            fob = getIntent().getExtras().getInt("FOB");
        }catch (Exception e){
            onBackPressed();
        }

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        textViewRFIDCardQty = findViewById(R.id.textViewRFIDCardQty);
        textViewFOBCardQty = findViewById(R.id.textViewFOBCardQty);
        textViewTotal = findViewById(R.id.textViewTotal);
        editTextAddressLine1 = findViewById(R.id.editTextAddressLine1);
        editTextAddressLine2 = findViewById(R.id.editTextAddressLine2);
        editTextCity = findViewById(R.id.editTextCity);
        editTextState = findViewById(R.id.editTextState);
        textViewCountry = findViewById(R.id.textViewCountry);
        editTextZipCode = findViewById(R.id.editTextZipCode);
        buttonSubmit = findViewById(R.id.buttonSubmit);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        textViewRFIDCardQty.setText(String.valueOf(rfid));
        textViewFOBCardQty.setText(String.valueOf(fob));
        int cardQty = rfid + fob;
        // Each count is multiplied by its own unit price from AppConfig. For example, 2 RFID cards
        // and 1 FOB give 2 × RFID_PRICE + 1 × FOB_PRICE, shown after the currency symbol.
        double total = (AppConfig.RFID_PRICE * rfid) + (AppConfig.FOB_PRICE * fob);
        textViewTotal.setText(AppConfig.currencySymbol() + Utils.currencyFormat(total));

        // An order with no cards closes the screen. The listeners below are still set, because
        // finish() only schedules the close.
        if (cardQty == 0){
            onBackPressed();
        }

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The country field is written only by this listener, so it holds whatever country name
        // the picker last returned. The picker is dismissed once a country is chosen.
        countryPicker = CountryPicker.newInstance(getString(R.string.select_country));
        countryPicker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                textViewCountry.setText(name);
                countryPicker.dismiss();
            }
        });
        textViewCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(RequestRFIDWithNewAddressActivity.this);
                if (editTextAddressLine1.getText().toString().length() == 0){
                    Alert.snackbarOk(v, getString(R.string.enter_address_line1));
                }else if (editTextCity.getText().toString().length() == 0){
                    Alert.snackbarOk(v, getString(R.string.enter_city));
                }else if (editTextState.getText().toString().length() == 0){
                    Alert.snackbarOk(v, getString(R.string.enter_state));
                }else if (textViewCountry.getText().toString().length() == 0){
                    Alert.snackbarOk(v, getString(R.string.select_country));
                }else if (editTextZipCode.getText().toString().length() == 0){
                    Alert.snackbarOk(v, getString(R.string.enter_zipcode));
                }else if (editTextZipCode.getText().toString().length() < 5){
                    Alert.snackbarOk(v, getString(R.string.enter_valid_zipcode));
                }else {
                    requestRFIDFOBCard(RequestRFIDWithNewAddressActivity.this);
                }
            }
        });

        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this broadcast. The filter's
        // action is the class name, which the receiver compares again.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(RequestRFIDWithNewAddressActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session is rechecked every time the screen returns to the foreground, so a logout
        // done elsewhere closes it.
        if (!User.session()){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, and that exception is
        // swallowed here.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {}
    }

    /**
     * Does nothing but show a snackbar when offline. Otherwise it shows a progress indicator,
     * which every callback path hides first, and enqueues the call, so the result arrives later on
     * the callback.
     */
    private void requestRFIDFOBCard(final Context context){
        if (Utils.isOnline(context)){
            Alert.showProgress(context);

            final Address address = new Address();
            // The address is sent with id 0 and with the field text exactly as typed, with no
            // trimming.
            address.addressId = 0;
            address.addressLine1 = editTextAddressLine1.getText().toString();
            address.addressLine2 = editTextAddressLine2.getText().toString();
            address.city = editTextCity.getText().toString();
            address.state = editTextState.getText().toString();
            address.country = textViewCountry.getText().toString();
            address.zipCode = editTextZipCode.getText().toString();

            final RFIDRequest rfidRequest = new RFIDRequest();
            rfidRequest.noOfRFIDCards = rfid;
            rfidRequest.noOfFOBCards = fob;
            rfidRequest.address = address;

            apiService.requestRFIDFOBCard(rfidRequest).enqueue(new Callback<RFIDRequestResponse>() {
                @Override
                public void onResponse(Call<RFIDRequestResponse> call, Response<RFIDRequestResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()){
                        Utils.printResponseTime(response);
                        // Status 200 in the body is checked before any message, so a success never
                        // reaches the text comparisons. The messages are matched
                        // case-insensitively against the ResponseMessage constants.
                        if (response.body().getStatus() == 200){
                            // The account balance refresh is started before the success dialog,
                            // which shows the order id from the response data.
                            AutoRefresh.accountBalance(context);
                            Alert.alertRFIDRequestSuccess(context, response.body().getData().getOrderId());
                        }else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.RFID_REQUEST_IN_PROCESS)){
                            Alert.alertOkButton(context, null,
                                    getString(R.string.rfid_card_request_in_progress));
                        }else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.INSUFFICIENT_BALANCE)){
                            alertLoadMoney();
                        }else if (response.code() == 401){
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        }else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    }else {
                        // A 401 HTTP code clears the stored user and shows a dialog that ends the
                        // activity. Any other non-2xx code gets a generic server-failure dialog.
                        if (response.code() == 401){
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        }else {
                            Alert.alertOkButton(context, null, getString(R.string.server_failed));
                        }
                    }
                }

                @Override
                public void onFailure(Call<RFIDRequestResponse> call, Throwable t) {
                    Alert.hideProgress();
                    // A network or parsing failure is shown as a snackbar on the submit button,
                    // with the same text as an HTTP server failure.
                    Alert.snackbarOk(buttonSubmit, getString(R.string.server_failed));
                }
            });
        }else {
            Alert.snackbarOk(buttonSubmit, getString(R.string.no_internet_connection));
        }
    }

    /**
     * The dialog cannot be dismissed without choosing a button. "Yes" opens WalletActivity without
     * finishing this screen, so the user can come back and submit again with the same fields.
     */
    private void alertLoadMoney() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setMessage(getString(R.string.insufficient_balance_do_you_want_to_load_money)).setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        startActivity(new Intent(getBaseContext(), WalletActivity.class));
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

}
