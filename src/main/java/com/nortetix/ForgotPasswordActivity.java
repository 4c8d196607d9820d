/*
 * Asks the server to send a password reset link to an email address. The submit button checks the
 * address locally with Utils.isValidEmail, then resetPassword sends a LoginRequest carrying that
 * email. The reply's status and message pick which alert the user sees. A receiver keyed on this
 * class name lets other components close the screen, and it is removed in onDestroy.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.LoginRequest;
import com.nortetix.API.StatusResponse;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private EditText editTextEmail;
    private Button buttonSubmit;

    private ApiInterface apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        editTextEmail = findViewById(R.id.editTextEmail);
        buttonSubmit = findViewById(R.id.buttonSubmit);

        // Uses ApiClient.getClient(), not the auth client used by the feedback screen.
        apiService = ApiClient.getClient().create(ApiInterface.class);

        // adjust top margin
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        // Moves the custom action bar down by the status bar height so it starts below the status
        // bar.
        params.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(params);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(ForgotPasswordActivity.this);
                // An invalid address never reaches the network. The snackbar is anchored to the
                // tapped button.
                if (Utils.isValidEmail(editTextEmail.getText().toString())) {
                    resetPassword(ForgotPasswordActivity.this);
                } else {
                    Alert.snackbarOk(v, getString(R.string.enter_valid_email_id));
                }
            }
        });

        // Any broadcast whose action equals this class name finishes the screen through the
        // receiver below.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(ForgotPasswordActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Exceptions are ignored so that unregistering a receiver that is not registered
            // cannot throw out of onDestroy.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ex) {
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ForgotPasswordActivity.class.getName())) {
                finish();
            }
        }
    };

    /**
     * Reads the email field again here, so the address sent is whatever the field holds when
     * submit was tapped. The progress dialog shown here is hidden in both callbacks before any
     * alert.
     */
    private void resetPassword(final Context context) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);

            // The request is built with the context and only email is set here. Any other fields
            // keep what the constructor gives them.
            LoginRequest request = new LoginRequest(context);
            request.email = editTextEmail.getText().toString();

            apiService.resetPassword(request).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();

                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);

                        // Only status 200 closes the screen, after the user dismisses the
                        // link-sent alert. The known failure messages show a plain alert and leave
                        // the email in place to correct.
                        if (response.body().getStatus() == 200) {
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.password_reset_link_sent_to_email));
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.EMAIL_NOT_EXIST)) {
                            Alert.alertOkButton(context, null, getString(R.string.email_not_found));
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.USER_DISABLED)) {
                            Alert.alertOkButton(context, null, getString(R.string.user_account_disabled));
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.INVALID_ORG_ID)) {
                            // Formats the app's name into the message shown for an INVALID_ORG_ID
                            // reply.
                            Alert.alertOkButton(context, null, String.format(getString(R.string.user_can_not_access_s), getString(R.string.app_name)));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        // Every non-2xx HTTP reply, 401 included, gets the same server failure
                        // alert. Unlike the feedback screen, nothing is cleared here.
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    Alert.hideProgress();
                    // Network or conversion failure. The snackbar is anchored to the submit
                    // button.
                    Alert.snackbarOk(buttonSubmit, getString(R.string.server_failed));
                }
            });
        } else {
            // Offline: no request is made and no progress dialog appears.
            Alert.snackbarOk(buttonSubmit, getString(R.string.no_internet_connection));
        }
    }
}
