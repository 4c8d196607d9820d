/*
 * Shows the driver sign-in screen, prefilled from stored remember-me credentials, and posts a
 * LoginRequest once both fields hold text. A reply with body status 200 goes on only for a user
 * whose role name is "Driver", who is enabled and whose profile status is "ACTIVE". That user is
 * stored through User.set, the stored credentials are saved or overwritten, MainActivity opens, a
 * broadcast goes out to PreLoginActivity and this screen finishes. An inactive profile or an
 * email-not-verified message opens OTPVerificationActivity with the credentials as JSON, and other
 * replies show alerts. A receiver, registered in onCreate and unregistered in onDestroy, lets
 * other screens close this one by broadcasting this class's name.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.LoginRequest;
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

public class LoginActivity extends AppCompatActivity {

    /**
     * Built in onCreate from ApiClient.getClient(), whereas the card screen below uses
     * getAuthClient().
     */
    private ApiInterface apiService;
    /**
     * Reads the stored remember-me credentials at startup and writes both credential records after
     * a successful driver login.
     */
    private DataProcessor dataProcessor;
    private EditText editTextUsername, editTextPassword;
    private CheckBox checkBoxRememberMe;
    private Button buttonForgotPassword, buttonBack, buttonLogin, buttonSignUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editTextUsername = findViewById(R.id.editTextUsername);
        editTextPassword = findViewById(R.id.editTextPassword);
        checkBoxRememberMe = findViewById(R.id.checkBoxRememberMe);
        buttonForgotPassword = findViewById(R.id.buttonForgotPassword);
        buttonBack = findViewById(R.id.buttonBack);
        buttonLogin = findViewById(R.id.buttonLogin);
        buttonSignUp = findViewById(R.id.buttonSignUp);

        apiService = ApiClient.getClient().create(ApiInterface.class);
        dataProcessor = new DataProcessor(LoginActivity.this);
        RememberMeCredentials rememberMeCredentials = dataProcessor.getRememberMeCredentials();

        // Prefills only when the stored email has at least one character, and ticks the box so
        // that a later login keeps saving the pair.
        if (rememberMeCredentials.email.length() > 0) {
            editTextUsername.setText(rememberMeCredentials.email);
            editTextPassword.setText(rememberMeCredentials.password);
            checkBoxRememberMe.setChecked(true);
        }

        buttonForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), ForgotPasswordActivity.class));
            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden onBackPressed, which also finishes this activity.
                onBackPressed();
            }
        });

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before any snackbar shows, then checks the username before
                // the password, so an empty username is reported first. The check tests only for
                // length zero, so a field of spaces passes.
                Utils.hideKeyBoard(LoginActivity.this);
                if (editTextUsername.getText().toString().length() == 0) {
                    Alert.snackbarOk(v, getString(R.string.enter_valid_email_or_mobile));
                } else if (editTextPassword.getText().toString().length() == 0) {
                    Alert.snackbarOk(v, getString(R.string.enter_password));
                } else {
                    login(LoginActivity.this, checkBoxRememberMe.isChecked());
                }
            }
        });

        buttonSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this screen after opening registration, so backing out of registration
                // does not return here.
                startActivity(new Intent(getBaseContext(), RegisterActivity.class));
                finish();
            }
        });

        // Listens only for the action equal to this class's fully qualified name.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(LoginActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        // Calls finish() after the default back handling, and the back button also relies on this.
        super.onBackPressed();
        finish();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-checks the action that the filter already matched; any other action leaves the
            // screen open.
            if (intent.getAction().equals(LoginActivity.class.getName()))
                finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Wrapped in try because unregisterReceiver throws if the receiver is not registered; the
        // exception is ignored.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) { }
    }

    /**
     * Sends no request when Utils.isOnline reports offline; it shows a snackbar anchored to the
     * login button instead. rememberMe is a boxed Boolean that is unboxed inside the callback.
     */
    private void login(final Context context, final Boolean rememberMe) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);
            final LoginRequest loginRequest = new LoginRequest(context);
            loginRequest.email = editTextUsername.getText().toString();
            loginRequest.password = editTextPassword.getText().toString();

            Call<UserResponse> call = apiService.login(loginRequest);
            call.enqueue(new Callback<UserResponse>() {
                @Override
                public void onResponse(@NonNull Call<UserResponse> call, @NonNull Response<UserResponse> response) {
                    // The spinner is hidden first, so every reply path, whether success, alert or
                    // error, leaves no progress dialog showing.
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);

                        // The status inside the body is separate from the HTTP code: HTTP 200 with
                        // body status 401 goes to the message branch below.
                        if (response.body().getStatus() == 200) {
                            UserResponse.User user = response.body().getData();
                            // The role match ignores case, so "driver" and "DRIVER" both pass; any
                            // other role sees the use-driver-credentials alert.
                            if (user.getRole().getName().equalsIgnoreCase("Driver")) {
                                if (user.getEnabled()) {
                                    if (user.getProfile().getStatus().equalsIgnoreCase("ACTIVE")) {
                                        // Both credential records are always written. When
                                        // rememberMe is false, freshly constructed objects with
                                        // unset fields overwrite whatever was stored before.
                                        User.set(user, true);
                                        LoginCredentials loginCredentials = new LoginCredentials();
                                        if (rememberMe) {
                                            loginCredentials.email = loginRequest.email;
                                            loginCredentials.password = loginRequest.password;
                                        }
                                        dataProcessor.setLoginCredentials(loginCredentials);
                                        RememberMeCredentials rememberMeCredentials = new RememberMeCredentials();
                                        if (rememberMe) {
                                            rememberMeCredentials.email = loginRequest.email;
                                            rememberMeCredentials.password = loginRequest.password;
                                        }
                                        dataProcessor.setRememberMeCredentials(rememberMeCredentials);
                                        startActivity(new Intent(getBaseContext(), MainActivity.class));
                                        // The action is PreLoginActivity's class name, the same
                                        // pattern this screen's own receiver answers to, so that
                                        // screen can close itself too.
                                        sendBroadcast(new Intent(PreLoginActivity.class.getName()));
                                        finish();
                                    } else {
                                        // The email here comes from the server's user record, not
                                        // the typed field, and the typed password goes with it.
                                        // This screen stays open beneath the verification screen.
                                        LoginCredentials loginCredentials = new LoginCredentials();
                                        loginCredentials.email = user.getEmail();
                                        loginCredentials.password = loginRequest.password;
                                        Intent intent = new Intent(getBaseContext(), OTPVerificationActivity.class);
                                        intent.putExtra("loginCredentials", new Gson().toJson(loginCredentials));
                                        intent.putExtra("rememberMe", rememberMe);
                                        startActivity(intent);
                                    }
                                } else {
                                    Alert.alertOkButton(context,null,
                                            getString(R.string.user_disabled));
                                }
                            } else
                                Alert.alertOkButton(context,null,getString(R.string.use_driver_credentials_for_login));
                        } else {
                            // Messages are compared case-insensitively against the ResponseMessage
                            // constants in order, and the first match decides. Email-not-verified
                            // reuses the typed email, unlike the inactive-profile path above.
                            if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.EMAIL_NOT_VERIFIED)) {
                                LoginCredentials loginCredentials = new LoginCredentials();
                                loginCredentials.email = loginRequest.email;
                                loginCredentials.password = loginRequest.password;
                                Intent intent = new Intent(getBaseContext(), OTPVerificationActivity.class);
                                intent.putExtra("loginCredentials", new Gson().toJson(loginCredentials));
                                intent.putExtra("rememberMe", rememberMe);
                                startActivity(intent);
                            } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.EMAIL_NOT_EXIST)) { // Email not exist
                                Alert.alertOkButton(context,null,getString(R.string.email_mobile_not_exist));
                            } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.INVALID_PASSWORD)) { // Invalid password
                                Alert.alertOkButton(context,null,getString(R.string.invalid_password));
                            } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.USER_DISABLED)) { // User disabled
                                Alert.alertOkButton(context,null,getString(R.string.user_account_disabled));
                            } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.INVALID_ORG_ID)) { // Invalid org id
                                // Inserts the app_name string into the format string through %s.
                                Alert.alertOkButton(context,null, String.format(getString(R.string.user_can_not_access_s),getString(R.string.app_name)));
                            } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.UNAUTHORIZED_ACCESS)) { // Unauthorized access
                                // Shows the same message as the non-driver role check above.
                                Alert.alertOkButton(context,null,getString(R.string.use_driver_credentials_for_login));
                            } else {
                                Alert.alertOkButton(context,null,getString(R.string.somthing_went_wrong));
                            }
                        }
                    } else {
                        // HTTP error codes, such as 500, get a dialog. Network or parsing failures
                        // in onFailure get only a snackbar.
                        Alert.alertOkButton(context,null, getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<UserResponse> call, @NonNull Throwable t) {
                    Alert.hideProgress();
                    Alert.snackbarOk(buttonLogin, getString(R.string.server_failed));
                }
            });
        } else {
            Alert.snackbarOk(buttonLogin, getString(R.string.no_internet_connection));
        }
    }
}
