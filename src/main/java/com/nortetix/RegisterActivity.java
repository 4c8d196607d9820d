/*
 * Registers a new driver account: checks the form locally, shows terms and conditions read from a
 * bundled asset, and on acceptance posts a registration request through the Retrofit API service.
 * The submit button only opens the terms dialog, and only accepting that dialog calls register.
 * register reads the form fields again at send time, so they must still hold the values that were
 * checked. A body status of 200 passes the email and password as JSON to the OTP verification
 * screen; known server messages map to specific alerts.
 */
package com.nortetix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.RegisterRequest;
import com.nortetix.API.StatusResponse;
import com.nortetix.Class.Address;
import com.nortetix.Class.LoginCredentials;
import com.nortetix.Class.UserInfo;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;
import com.google.gson.Gson;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Bound once in onCreate; the click handlers and register all read their current text rather
     * than any saved copy.
     */
    private EditText editTextFirstName, editTextLastName, editTextEmail;
    private EditText editTextPassword, editTextConfirmPassword, editTextPhone;

    private CountryCodePicker countryCodePicker;
    private Button buttonLogin, buttonSubmit;
    /**
     * Created in onCreate from ApiClient; register needs it set before any request is sent.
     */
    private ApiInterface apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        editTextFirstName = findViewById(R.id.editTextFirstName);
        editTextLastName = findViewById(R.id.editTextLastName);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPassword = findViewById(R.id.editTextPassword);
        editTextConfirmPassword = findViewById(R.id.editTextConfirmPassword);
        countryCodePicker = findViewById(R.id.countryCodePicker);
        editTextPhone = findViewById(R.id.editTextPhone);
        buttonLogin = findViewById(R.id.buttonLogin);
        buttonSubmit = findViewById(R.id.buttonSubmit);

        apiService = ApiClient.getClient().create(ApiInterface.class);

        // The change listener is attached after this call, so this first selection never goes
        // through it and the phone field keeps its layout length limit until the user picks a
        // country.
        countryCodePicker.setCountryForNameCode(AppConfig.COUNTRY_CODE);
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                // The phone code is compared without a plus sign: "506" caps the number at 8
                // characters, any other code at 10. Setting a new filter array replaces every
                // filter already on the field.
                if (selectedCountry.getPhoneCode().equalsIgnoreCase("506")) {
                    editTextPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                } else {
                    editTextPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                }
            }
        });

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(RegisterActivity.this);
                // Checks run top to bottom and only the first failure is shown, e.g. with last
                // name and email both empty only the last-name message appears.
                if (editTextFirstName.getText().length() == 0) {
                    Alert.snackbarOk(v, getString(R.string.enter_first_name));
                } else if (editTextLastName.getText().length() == 0) {
                    Alert.snackbarOk(v, getString(R.string.enter_last_name));
                } else if (editTextEmail.getText().length() == 0) {
                    Alert.snackbarOk(v, getString(R.string.enter_email_id));
                } else if (!Utils.isValidEmail(editTextEmail.getText().toString())) {
                    Alert.snackbarOk(v, getString(R.string.enter_valid_email_id));
                } else if (editTextPhone.getText().length() == 0) {
                    Alert.snackbarOk(v, getString(R.string.enter_mobile));
                } else if (!Utils.isValidPhone(editTextPhone.getText().toString())) {
                    Alert.snackbarOk(v, getString(R.string.invalid_mobile));
                } else if (editTextPassword.getText().length() == 0) {
                    Alert.snackbarOk(v, getString(R.string.enter_password));
                } else if (editTextPassword.getText().length() < 6) {
                    Alert.snackbarOk(v, getString(R.string.password_is_too_short));
                } else if (editTextConfirmPassword.getText().length() == 0) {
                    Alert.snackbarOk(v, getString(R.string.enter_confirm_password));
                } else if (!editTextConfirmPassword.getText().toString().equals(editTextPassword.getText().toString())) {
                    Alert.snackbarOk(v, getString(R.string.password_confirm_password_not_match));
                } else {
                    // Nothing is sent here; the request goes out only after the terms are
                    // accepted.
                    termsAndConditions();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void termsAndConditions() {
        final Dialog dialog = new Dialog(RegisterActivity.this);
        dialog.setContentView(R.layout.layout_terms_and_conditions);
        // Back and outside touches do not close the dialog, so it ends only through the Decline or
        // Accept buttons.
        dialog.setCancelable(false);
        TextView textViewText = dialog.findViewById(R.id.textViewText);
        textViewText.setText("");

        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        try {
            reader = new BufferedReader(
                    new InputStreamReader(getAssets().open("terms_and_conditions.json")));
            // read line by line until end of file
            String mLine;
            // Lines are joined without separators; JSON stays valid because line breaks between
            // tokens are only whitespace.
            while ((mLine = reader.readLine()) != null) {
                sb.append(mLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String data = sb.toString();
        try {
            // Expects an object with a "data" array whose entries each hold an HTML "details"
            // string. On a JSONException the dialog is still shown with whatever text was set.
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // Each entry overwrites the text view, so with three entries only the third entry's
            // details stay visible.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                String details = jsonObject2.getString("details");
                textViewText.setText(Html.fromHtml(details));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Button buttonDecline = dialog.findViewById(R.id.buttonDecline);
        buttonDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only closes the dialog; the form keeps its values and can be submitted
                // again.
                dialog.dismiss();
            }
        });
        Button buttonAccept = dialog.findViewById(R.id.buttonAccept);
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This caller always passes false; register forwards the value unchanged to the
                // OTP screen.
                register(RegisterActivity.this, false);
            }
        });
        dialog.show();
        // Called after show so the dialog window fills the screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    
    private void register(Context context, Boolean rememberMe) {
        // When offline, no request is made and a snackbar anchored on the login button explains
        // why.
        if (Utils.isOnline(context)) {
            // The progress indicator stays up until one of the callbacks below hides it.
            Alert.showProgress(context);
            UserInfo userInfo = new UserInfo();
            userInfo.firstName = editTextFirstName.getText().toString();
            userInfo.lastName = editTextLastName.getText().toString();
            userInfo.email = editTextEmail.getText().toString();
            userInfo.password = editTextPassword.getText().toString();
            // The role is fixed, so every account made here is a driver.
            userInfo.role = "Driver";

            Address address = new Address();
            // The dialling code is sent apart from the number, e.g. "+506" in countryCode and the
            // typed digits in mobile.
            address.countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
            address.mobile = editTextPhone.getText().toString();

                    // The request is filled with the user and address objects built just above
                    // before it is enqueued.
                    RegisterRequest request = new RegisterRequest(context);
                    request.userInfo = userInfo;
                    request.address = address;
            Call<StatusResponse> call = apiService.register(request);
            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // An HTTP success is not enough; the body status must be 200. Otherwise
                        // the body message is matched case-insensitively against the known
                        // messages in this order, and anything unmatched gets the generic error.
                        if (response.body().getStatus() == 200) {

                            LoginCredentials loginCredentials = new LoginCredentials();
                            // Taken from the userInfo that was sent, not re-read from the fields,
                            // so the next screen gets exactly what was registered.
                            loginCredentials.email = userInfo.email;
                            loginCredentials.password = userInfo.password;

                            Intent intent = new Intent(getBaseContext(), OTPVerificationActivity.class);
                            // The credentials travel as a Gson JSON string under the
                            // "loginCredentials" extra, next to the "rememberMe" flag.
                            intent.putExtra("loginCredentials", new Gson().toJson(loginCredentials));
                            intent.putExtra("rememberMe", rememberMe);
                            startActivity(intent);
                            // Finishing removes the form from the back stack, so Back from the OTP
                            // screen does not return here.
                            finish();
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.PHONE_NUMBER_EXIST)) {
                            Alert.alertOkButton(context, null, getString(R.string.mobile_already_exist));
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.EMAIL_EXIST)) {
                            Alert.alertOkButton(context, null, getString(R.string.email_already_exist));
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.INVALID_PHONE_NUMBER)) {
                            Alert.alertOkButton(context, null, getString(R.string.invalid_mobile));
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.INVALID_PARAM_FIRSTNAME)) {
                            Alert.alertOkButton(context, null, getString(R.string.invalid_first_name));
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.INVALID_PARAM_LASTNAME)) {
                            Alert.alertOkButton(context, null, getString(R.string.invalid_last_name));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        // A non-2xx HTTP status shows a dialog, while a transport failure in
                        // onFailure shows the same text as a snackbar.
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    // Hiding progress first keeps the indicator from staying on screen after a
                    // network or parsing failure.
                    Alert.hideProgress();
                    Alert.snackbarOk(buttonLogin, getString(R.string.server_failed));
                }
            });
        } else {
            Alert.snackbarOk(buttonLogin, getString(R.string.no_internet_connection));
        }
    }

}
