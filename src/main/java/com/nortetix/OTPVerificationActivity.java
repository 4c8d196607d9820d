/*
 * Collects a six-digit one-time code typed across six single-character fields and sends it, with
 * the email and password passed in from the previous screen, for verification; on a good reply it
 * opens the main screen. onCreate rebuilds the credentials from the launching Intent, attaches a
 * GenericTextWatcher to each field so focus follows typing, and wires the submit and resend
 * buttons. otpValidation and resendOTP each check connectivity, show a progress indicator, enqueue
 * an asynchronous Retrofit call and map the server's status or message to an alert. Both calls
 * read the loginCredentials field set in onCreate, so they rely on it having been filled.
 */
package com.nortetix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.LoginRequest;
import com.nortetix.API.OtpVerificationRequest;
import com.nortetix.API.StatusResponse;
import com.nortetix.API.UserResponse;
import com.nortetix.Class.LoginCredentials;
import com.nortetix.Class.RememberMeCredentials;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.DataProcessor;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OTPVerificationActivity extends AppCompatActivity {

    /**
     * One field per code digit; the submit handler joins them in the order 1 to 6, so this order
     * fixes the digit order sent to the server.
     */
    private EditText editTextOTP1, editTextOTP2, editTextOTP3, editTextOTP4, editTextOTP5, editTextOTP6;
    private Button buttonSubmit, buttonResendOTP;
    private LoginCredentials loginCredentials;
    /**
     * Filled from the rememberMe extra with a default of false; it decides whether email and
     * password are copied into the saved remember-me credentials after a successful verification.
     */
    private Boolean rememberMe = false;
    private ApiInterface apiService;
    private DataProcessor dataProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_otpverification);

        try {

            // The credentials arrive as a JSON string under the loginCredentials extra and are
            // rebuilt with Gson; if the Intent has no extras, the call throws and control goes to
            // the catch below.
            loginCredentials = new Gson().fromJson(getIntent().getExtras().getString("loginCredentials"), LoginCredentials.class);
            rememberMe = getIntent().getBooleanExtra("rememberMe", false);

        } catch (Exception e) {

            // Leaves the screen when the extras cannot be read; the onBackPressed override below
            // also calls finish.
            onBackPressed();

        }

        editTextOTP1 = findViewById(R.id.editTextOTP1);
        editTextOTP2 = findViewById(R.id.editTextOTP2);
        editTextOTP3 = findViewById(R.id.editTextOTP3);
        editTextOTP4 = findViewById(R.id.editTextOTP4);
        editTextOTP5 = findViewById(R.id.editTextOTP5);
        editTextOTP6 = findViewById(R.id.editTextOTP6);

        buttonSubmit = findViewById(R.id.buttonSubmit);
        buttonResendOTP = findViewById(R.id.buttonResendOTP);

        apiService = ApiClient.getClient().create(ApiInterface.class);
        dataProcessor = new DataProcessor(OTPVerificationActivity.this);

        // Each watcher keeps its own field, so afterTextChanged can switch on that field's id to
        // pick which neighbour gets focus.
        editTextOTP1.addTextChangedListener(new GenericTextWatcher(editTextOTP1));
        editTextOTP2.addTextChangedListener(new GenericTextWatcher(editTextOTP2));
        editTextOTP3.addTextChangedListener(new GenericTextWatcher(editTextOTP3));
        editTextOTP4.addTextChangedListener(new GenericTextWatcher(editTextOTP4));
        editTextOTP5.addTextChangedListener(new GenericTextWatcher(editTextOTP5));
        editTextOTP6.addTextChangedListener(new GenericTextWatcher(editTextOTP6));

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.hideKeyBoard(OTPVerificationActivity.this);

                // Joins the fields in order, and blank fields add nothing: with one digit in each
                // of five fields the result has length 5, so the invalid-code snackbar is shown
                // and no request is made.
                String Otp = editTextOTP1.getText().toString()
                        + editTextOTP2.getText().toString()
                        + editTextOTP3.getText().toString()
                        + editTextOTP4.getText().toString()
                        + editTextOTP5.getText().toString()
                        + editTextOTP6.getText().toString();

                // An entirely empty entry gets its own prompt before the shorter-than-six check.
                if (Otp.length() == 0) {
                    Alert.snackbarOk(view, getString(R.string.enter_otp));
                } else if (Otp.length() < 6) {
                    Alert.snackbarOk(view, getString(R.string.invalid_otp));
                } else {
                    otpValidation(OTPVerificationActivity.this, Otp);
                }

            }
        });

        buttonResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.hideKeyBoard(OTPVerificationActivity.this);

                resendOTP(OTPVerificationActivity.this);

            }
        });

    }

    /**
     * Runs the default back handling and then finish, so the screen closes both when the user
     * presses back and when onCreate cannot read the extras.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Sends the email, password and joined code to the verification endpoint. A stored session and
     * navigation happen only for a 200 status when the role name equals Driver ignoring case, the
     * user is enabled and the profile status equals ACTIVE ignoring case. Every other outcome
     * shows an alert and leaves the screen open for another try.
     */
    private void otpValidation(final Context context, final String OTP) {

        if (Utils.isOnline(context)) {

            // Both callbacks below hide the progress indicator as their first step, so every path
            // after this point clears it.
            Alert.showProgress(context);

            OtpVerificationRequest otpVerificationRequest = new OtpVerificationRequest();
            otpVerificationRequest.email = loginCredentials.email;
            otpVerificationRequest.password = loginCredentials.password;
            otpVerificationRequest.otp = OTP;

            apiService.otpVerification(otpVerificationRequest).enqueue(new Callback<UserResponse>() {
                @Override
                public void onResponse(@NonNull Call<UserResponse> call, @NonNull Response<UserResponse> response) {

                    Alert.hideProgress();

                    // isSuccessful only covers HTTP 2xx; the body's own status field is checked
                    // separately, so a 2xx reply can still carry an error message.
                    if (response.isSuccessful()) {

                        Utils.printResponseTime(response);

                        if (response.body().getStatus() == 200) {

                            UserResponse.User data = response.body().getData();

                            if (data.getRole().getName().equalsIgnoreCase("Driver")) {

                                if (data.getEnabled()) {

                                    if (data.getProfile().getStatus().equalsIgnoreCase("ACTIVE")) {

                                        // The returned user is stored before the credentials are
                                        // saved and the main screen is started.
                                        User.set(data, true);

                                        dataProcessor.setLoginCredentials(loginCredentials);

                                        // A new credentials object is saved on every successful
                                        // login, and it holds the email and password only when
                                        // rememberMe is true.
                                        RememberMeCredentials rememberMeCredentials = new RememberMeCredentials();

                                        if (rememberMe) {
                                            rememberMeCredentials.email = loginCredentials.email;
                                            rememberMeCredentials.password = loginCredentials.password;
                                        }

                                        dataProcessor.setRememberMeCredentials(rememberMeCredentials);

                                        startActivity(new Intent(getBaseContext(), MainActivity.class));
                                        // These broadcasts use the class names of the pre-login
                                        // and login screens as their actions. PromoCodeActivity
                                        // uses the same pattern, finishing when it receives its
                                        // own class name.
                                        sendBroadcast(new Intent(PreLoginActivity.class.getName()));
                                        sendBroadcast(new Intent(LoginActivity.class.getName()));
                                        finish();

                                    } else {

                                        Alert.alertOkButton(context, null, getString(R.string.user_is_inactive));
                                    }

                                } else {
                                    Alert.alertOkButton(context, null, getString(R.string.user_disabled));
                                }


                            } else {
                                Alert.alertOkButton(context, null, getString(R.string.use_driver_credentials_for_login));
                            }

                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.INVALID_OTP)) {
                            Alert.alertOkButton(context, null, getString(R.string.invalid_otp));
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.USER_ALREADY_VERIFIED)) {
                            Alert.alertOkButton(context, null, getString(R.string.user_already_verified));
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.EMAIL_NOT_EXIST)) {
                            Alert.alertOkButton(context, null, getString(R.string.email_mobile_not_exist));

                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.INVALID_ORG_ID)) {
                            // The access message is filled with the app name through
                            // String.format.
                            Alert.alertOkButton(context, null, String.format(getString(R.string.user_can_not_access_s), getString(R.string.app_name)));

                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }


                    } else {
                        // Reached for any non-2xx HTTP reply; here a 401 gets the same
                        // server-failure alert as any other code.
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                    }

                }

                // Network or conversion failures land here and show a snackbar anchored to the
                // submit button instead of a dialog.
                @Override
                public void onFailure(@NonNull Call<UserResponse> call, @NonNull Throwable t) {

                    Alert.hideProgress();
                    Alert.snackbarOk(buttonSubmit, getString(R.string.server_failed));
                }
            });

        } else {
            // When offline, no request is sent.
            Alert.snackbarOk(buttonSubmit, getString(R.string.no_internet_connection));
        }

    }

    /**
     * Asks the server to send a new code, using only the email from loginCredentials. A 200 status
     * confirms the code was sent, and known messages map to alerts as in otpValidation; the screen
     * itself does not change.
     */
    private void resendOTP(final Context context) {

        if (Utils.isOnline(context)) {

            Alert.showProgress(context);

            // LoginRequest takes the context in its constructor; only the email is filled in here.
            LoginRequest loginRequest = new LoginRequest(context);
            loginRequest.email = loginCredentials.email;

            apiService.resendOTP(loginRequest).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(@NonNull Call<StatusResponse> call, @NonNull Response<StatusResponse> response) {

                    Alert.hideProgress();

                    if (response.isSuccessful()) {

                        Utils.printResponseTime(response);

                        if (response.body().getStatus() == 200) {

                            Alert.alertOkButton(context, null, getString(R.string.otp_sent_to_email));

                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.USER_ALREADY_VERIFIED)) {
                            Alert.alertOkButton(context, null, getString(R.string.user_alread_validated));
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.EMAIL_NOT_EXIST)) {
                            Alert.alertOkButton(context, null, getString(R.string.email_not_found));

                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.INVALID_ORG_ID)) {
                            Alert.alertOkButton(context, null, String.format(getString(R.string.user_can_not_access_s), getString(R.string.app_name)));

                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }

                    } else {
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                    }

                }

                @Override
                public void onFailure(@NonNull Call<StatusResponse> call, @NonNull Throwable t) {
                    Alert.hideProgress();
                    Alert.snackbarOk(buttonResendOTP, getString(R.string.server_failed));
                }
            });

        } else {
            Alert.snackbarOk(buttonResendOTP, getString(R.string.no_internet_connection));
        }


    }

    /**
     * Moves focus between the six code fields: a field holding exactly one character passes focus
     * forward, and a field that becomes empty passes it back.
     */
    public class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            // Matches on the watched field's id; the first field never moves focus back, and the
            // last never moves it forward.
            switch (view.getId()) {

                case R.id.editTextOTP1:
                    // Only an exact length of 1 advances, so pasting two characters into one field
                    // leaves focus where it is.
                    if (text.length() == 1)
                        editTextOTP2.requestFocus();
                    break;
                case R.id.editTextOTP2:
                    if (text.length() == 1)
                        editTextOTP3.requestFocus();
                    else if (text.length() == 0)
                        editTextOTP1.requestFocus();
                    break;
                case R.id.editTextOTP3:
                    if (text.length() == 1)
                        editTextOTP4.requestFocus();
                    else if (text.length() == 0)
                        editTextOTP2.requestFocus();
                    break;
                case R.id.editTextOTP4:
                    if (text.length() == 1)
                        editTextOTP5.requestFocus();
                    else if (text.length() == 0)
                        editTextOTP3.requestFocus();
                    break;
                case R.id.editTextOTP5:
                    if (text.length() == 1)
                        editTextOTP6.requestFocus();
                    else if (text.length() == 0)
                        editTextOTP4.requestFocus();
                    break;
                case R.id.editTextOTP6:
                    if (text.length() == 0)
                        editTextOTP5.requestFocus();
                    break;
            }
        }
    }

}
