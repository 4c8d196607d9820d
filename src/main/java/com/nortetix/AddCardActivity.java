/*
 * Collects a billing address, prefilled from the shared User.address, and checks it before
 * starting a card payment. It then posts an XML transaction-setup request to the payment gateway
 * and reads the TransactionSetupID from the XML reply. That ID goes into a WorldPayRequest, with
 * the amount, type, save-card choice and address, which is passed as JSON to WorldPayActivity. The
 * "amount" and "type" intent extras decide whether the save-card box is shown and what amount and
 * transaction type are sent. The screen closes when a local broadcast carries this class's name as
 * its action, or when it resumes with no session.
 */
package com.nortetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.Class.Address;
import com.nortetix.Class.User;
import com.nortetix.Class.WorldPayRequest;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.Utils;
import com.nortetix.Utils.XmlBuilder;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.ybs.countrypicker.CountryPicker;
import com.ybs.countrypicker.CountryPickerListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AddCardActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;

    private ImageButton imageButtonBack;

    private EditText editTextAddressLine1, editTextAddressLine2,
            editTextCity, editTextState,
            editTextZipCode;

    private TextView textViewCountry;

    private CheckBox checkBoxSaveCard;

    private Button buttonContinue;

    private ApiInterface apiService;

    private CountryPicker countryPicker;

    /**
     * Amount sent to the gateway and passed on to WorldPayActivity; stays 0.0 when the activity is
     * started without extras.
     */
    private Double amount = 0.0;

    /**
     * Flow mode, compared case-insensitively against AppConfig.ADD_CARD and AppConfig.ADD_MONEY;
     * the extras in onCreate may overwrite it.
     */
    private String type = AppConfig.ADD_CARD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);

        // If the activity was started with no extras, getExtras() returns null, the exception is
        // swallowed, and both fields keep their defaults; a missing "amount" key reads as 0.0.
        try {
            amount = getIntent().getExtras().getDouble("amount");
            type = getIntent().getExtras().getString("type");
        } catch (Exception e) {

        }

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);

        imageButtonBack = findViewById(R.id.imageButtonBack);

        editTextAddressLine1 = findViewById(R.id.editTextAddressLine1);
        editTextAddressLine2 = findViewById(R.id.editTextAddressLine2);
        editTextCity = findViewById(R.id.editTextCity);
        editTextState = findViewById(R.id.editTextState);
        textViewCountry = findViewById(R.id.textViewCountry);
        editTextZipCode = findViewById(R.id.editTextZipCode);

        checkBoxSaveCard = findViewById(R.id.checkBoxSaveCard);

        buttonContinue = findViewById(R.id.buttonContinue);

        // Moves the custom action bar down by the status bar height, which keeps its content clear
        // of the status bar area.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        layoutParams.topMargin = Utils.getStatusBarHeight(AddCardActivity.this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // Prefills the form from the static User.address, so the last stored address is shown each
        // time the screen opens.
        editTextAddressLine1.setText(User.address.addressLine1);
        editTextAddressLine2.setText(User.address.addressLine2);
        editTextCity.setText(User.address.city);
        editTextState.setText(User.address.state);
        textViewCountry.setText(User.address.country);
        editTextZipCode.setText(User.address.zipCode);

        // In add-card mode the card is always saved, so the box is forced on and hidden; in other
        // modes the user chooses, and that choice changes the request built in transactionSetup.
        if (type.equalsIgnoreCase(AppConfig.ADD_CARD)) {
            checkBoxSaveCard.setChecked(true);
            checkBoxSaveCard.setVisibility(View.GONE);
        }

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        countryPicker = CountryPicker.newInstance(getString(R.string.select_country));
        // Only the country's display name is kept; the code, dial code and flag are ignored, and
        // that name is what goes into Address.country.
        countryPicker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                textViewCountry.setText(name);
                countryPicker.dismiss();
            }
        });

        textViewCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyBoard(AddCardActivity.this);

                if (editTextAddressLine1.getText().toString().length() == 0) {
                    Alert.snackbarOk(view, getString(R.string.enter_address_line1));
                } else if (editTextCity.getText().toString().length() == 0) {
                    Alert.snackbarOk(view, getString(R.string.enter_city));
                } else if (editTextState.getText().toString().length() == 0) {
                    Alert.snackbarOk(view, getString(R.string.enter_state));
                } else if (textViewCountry.getText().toString().length() == 0) {
                    Alert.snackbarOk(view, getString(R.string.enter_country));
                } else if (editTextZipCode.getText().toString().length() == 0) {
                    Alert.snackbarOk(view, getString(R.string.enter_zipcode));
                } else if (editTextZipCode.getText().toString().length() < 5) {
                    Alert.snackbarOk(view, getString(R.string.enter_valid_zipcode));
                } else {
                    Address address = new Address();

                    address.addressLine1 = editTextAddressLine1.getText().toString();
                    address.addressLine2 = editTextAddressLine2.getText().toString();
                    address.city = editTextCity.getText().toString();
                    address.state = editTextState.getText().toString();
                    address.country = textViewCountry.getText().toString();
                    address.zipCode = editTextZipCode.getText().toString();

                    transactionSetup(AddCardActivity.this, address);
                }
            }
        });

        // The filter action is this class's name and the receiver is not exported, so only
        // broadcasts sent from within the app with that action reach it; onDestroy unregisters it.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(AddCardActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the screen closes after the session ends elsewhere, for
        // example while another screen was in front.
        if (User.session() == false) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the try keeps onDestroy from failing in that case.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Broadcast Receiver
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AddCardActivity.class.getName())) {
                finish();
            }
        }
    };

    /**
     * Builds and sends the transaction-setup XML, then hands the returned ID to WorldPayActivity.
     * If the device is offline, only a snackbar is shown and no request is made.
     */
    private void transactionSetup(final Context context, final Address address) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);

            // Amount and type sent to the gateway. With ADD_MONEY and amount 25.0, a checked save
            // box sends 0.0 with "2" and an unchecked box sends 25.0 with "1". Any other type
            // sends "2" with the amount unchanged, which is 0.0 by default.
            Double transactionAmount = amount;
            String transactionType = "";
            if (type.equalsIgnoreCase(AppConfig.ADD_MONEY)) {
                if (checkBoxSaveCard.isChecked()) {
                    transactionAmount = 0.0;
                    transactionType = "2";
                } else {
                    transactionType = "1";
                }
            } else {
                transactionType = "2";
            }

            String xml = XmlBuilder.WorldPay.transactionSetup(transactionAmount, transactionType, address);
            RequestBody body = RequestBody.create(MediaType.parse("text"), xml);

            Request request = new Request.Builder()
                    .url(PaymentConfig.WorldPay.API_URL())
                    .header("Accept", "text/xml")
                    .header("Content-Type", "text/xml")
                    .post(body)
                    .build();

            // A new client is made for each call. The Firebase Performance wrapper enqueues it so
            // the request is timed. OkHttp runs the callbacks on a background thread, which is why
            // the dialogs below are posted with runOnUiThread.
            OkHttpClient client = new OkHttpClient();
            FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Alert.hideProgress();
                    Alert.snackbarOk(buttonContinue, getString(R.string.server_failed));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Alert.hideProgress();
                    Utils.printResponseTime(response);

                    try {
                        // The body is read once as a string. A failure here, or any exception the
                        // inner catches do not handle, falls to the outer catch, which shows the
                        // server_failed message.
                        String xmlData = response.body().string();

                        if (xmlData.length() > 0) {
                            try {
                                String transactionSetupID = "";

                                // With namespace processing off, getName returns the tag exactly
                                // as written, so a prefixed tag such as "x:TransactionSetupID"
                                // would not match the plain name below.
                                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                                parser.setInput(new ByteArrayInputStream(xmlData.getBytes(Charset.forName("UTF-8"))), null);

                                int eventType = parser.getEventType();
                                // tagFound is true only between the start of TransactionSetupID
                                // and the next start or end tag, so only text directly inside that
                                // element is kept. If the element appears more than once, the last
                                // text read wins.
                                boolean tagFound = false;
                                while (eventType != XmlPullParser.END_DOCUMENT) {
                                    String tagname = null;
                                    switch (eventType) {
                                        case XmlPullParser.START_TAG:
                                            tagname = parser.getName();
                                            if (tagname.equals("TransactionSetupID")) {
                                                tagFound = true;
                                            } else {
                                                tagFound = false;
                                            }
                                            break;
                                        case XmlPullParser.END_TAG:
                                            tagFound = false;
                                            break;
                                        case XmlPullParser.TEXT:
                                            if (tagFound) {
                                                transactionSetupID = parser.getText();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    eventType = parser.next();
                                }

                                // An empty ID means the tag was missing or had no text, and the
                                // user gets the generic error dialog.
                                if (transactionSetupID.length() > 0) {
                                    WorldPayRequest worldPayRequest = new WorldPayRequest();
                                    worldPayRequest.canSaveCard = checkBoxSaveCard.isChecked();
                                    worldPayRequest.type = type;
                                    // The original amount is passed on, not transactionAmount. In
                                    // the save-card case above, the setup call sent 0.0, but 25.0
                                    // still reaches WorldPayActivity.
                                    worldPayRequest.amount = amount;
                                    worldPayRequest.transactionSetupID = transactionSetupID;
                                    worldPayRequest.address = address;

                                    Intent intent = new Intent(getBaseContext(), WorldPayActivity.class);
                                    // The request is serialized with Gson under the
                                    // "worldPayRequest" key, so the receiving activity must read
                                    // it back from that key as JSON.
                                    intent.putExtra("worldPayRequest", new Gson().toJson(worldPayRequest));
                                    startActivity(intent);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                                        }
                                    });
                                }
                            } catch (final XmlPullParserException e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                                    }
                                });
                            } catch (final IOException e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any other exception from reading or handling the response is reported as
                        // a server failure rather than the generic error.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Alert.alertOkButton(context, null, getString(R.string.server_failed));
                            }
                        });
                    }
                }
            });
        } else {
            Alert.snackbarOk(buttonContinue, getString(R.string.no_internet_connection));
        }
    }
}
