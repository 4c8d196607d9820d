/*
 * Lets a signed-in user change their password or ask for a password reset from one screen. The
 * update button runs a chain of local checks on the three fields. Only when all of them pass does
 * it call changePassword, which posts a ChangePasswordRequest through the authenticated client and
 * turns the reply's status and message into a dialog. The reset button asks for confirmation
 * first, then resetPassword posts the stored email through the plain client. Both network paths
 * show a progress indicator before the call and hide it in every callback, and the screen closes
 * on a broadcast whose action is this class's name.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.ChangePasswordRequest;
import com.nortetix.API.LoginRequest;
import com.nortetix.API.StatusResponse;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends AppCompatActivity {

    private ConstraintLayout   constraintLayoutActionBar;
    private ImageButton        imageButtonBack;

    private EditText   editTextOldPassword;
    private EditText   editTextNewPassword;
    private EditText   editTextConfirmPassword;
    private Button     buttonUpdatePassword;
    private Button     buttonResetPassword;
    /**
     * Built once in onCreate and used only for the change-password call; the reset call builds its
     * own service from a different client.
     */
    private ApiInterface apiService;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);

        editTextOldPassword = findViewById(R.id.editTextOldPassword);
        editTextNewPassword = findViewById(R.id.editTextNewPassword);
        editTextConfirmPassword = findViewById(R.id.editTextConfirmPassword);
        buttonUpdatePassword = findViewById(R.id.buttonUpdatePassword);
        buttonResetPassword = findViewById(R.id.buttonResetPassword);

        // Pushes the action bar down by the status bar height. The cast requires the bar's parent
        // to be a ConstraintLayout.
        ConstraintLayout.LayoutParams pLayoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        pLayoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(pLayoutParams);

        // Built from the authenticated client, because changing a password acts on the signed-in
        // user.
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
            onBackPressed();
        }});

        buttonUpdatePassword.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
            // Runs before validation, so the keyboard is hidden whichever branch follows.
            Utils.hideKeyBoard(ChangePasswordActivity.this);

            // Checks run in order and only the first failing one is reported. For example, an
            // empty old password with a mismatched confirmation shows only the
            // empty-current-password message. Lengths are counted in characters, so a
            // five-character password fails the minimum of six.
            if ( editTextOldPassword.getText().length() == 0 ) {
                Alert.snackbarOk(view, getString(R.string.enter_current_password));
            } else if ( editTextOldPassword.getText().length() < 6 ) {
                Alert.snackbarOk(view, getString(R.string.current_password_is_too_short));
            }

            else if ( editTextNewPassword.getText().length() == 0 ) {
                Alert.snackbarOk(view, getString(R.string.enter_new_password));
            } else if ( editTextNewPassword.getText().length() < 6 ) {
                Alert.snackbarOk(view, getString(R.string.new_password_is_too_short));
            }

            else if ( editTextConfirmPassword.getText().length() == 0 ) {
                Alert.snackbarOk(view, getString(R.string.enter_confirm_password));
            } else if ( !editTextConfirmPassword.getText().toString().equals(editTextNewPassword.getText().toString()) ) {
                Alert.snackbarOk(view, getString(R.string.password_confirm_password_not_match));
            }

            else if ( editTextOldPassword.getText().toString().equals(editTextNewPassword.getText().toString()) ) {
                Alert.snackbarOk(view, getString(R.string.old_new_password_should_not_be_same));
            }

            else {
                // Reached only when both passwords have at least six characters, the confirmation
                // equals the new password, and the old and new passwords differ.
                changePassword(ChangePasswordActivity.this);
            }
        }});

        buttonResetPassword.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
            Utils.hideKeyBoard(ChangePasswordActivity.this);
            alertResetPassword();
        }});

        // Registered with this class's name as its only action and not exported, so broadcasts
        // from other apps are not delivered; paired with unregisterReceiver in onDestroy.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(ChangePasswordActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super, so both the system back action and the toolbar back
        // button close this screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the first one after onCreate, so returning here after
        // the session ended closes the screen.
        if ( !User.session() ) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any failure while unregistering is swallowed, so onDestroy cannot throw from here.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch ( Exception e ) {}
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent ) {
            // The filter admits only this action, so this check repeats what registration already
            // ensures.
            if ( intent.getAction().equals(ChangePasswordActivity.class.getName()) ) {
                finish();
            }
        }
    };

    private void alertResetPassword() {
        // Not cancelable, so the user must choose yes or no; only yes sends the reset request.
        new AlertDialog.Builder(this, R.style.AlertDialogStyle)
        .setCancelable(false)
        .setMessage(getString(R.string.do_you_want_to_reset_password))
        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int id ) {
                dialog.cancel();
                resetPassword(ChangePasswordActivity.this);
            }
        })
        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int id ) {
                dialog.cancel();
            }
        })
        .show();
    }

    private void changePassword( Context context ) {
        // When offline, no request is built and a snackbar is shown instead.
        if ( Utils.isOnline(context) ) {

            // Shown before the call and hidden as the first step of both callbacks, so every
            // outcome removes it.
            Alert.showProgress(context);

            ChangePasswordRequest request = new ChangePasswordRequest();
            // userId is sent in its decimal string form. The three passwords are sent exactly as
            // typed, including the confirmation already checked here.
            request.userId = String.valueOf(User.userId);
            request.oldPassword = editTextOldPassword.getText().toString();
            request.newPassword = editTextNewPassword.getText().toString();
            request.confirmPassword = editTextConfirmPassword.getText().toString();

            apiService.changePassword(request).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse( Call<StatusResponse> call, Response<StatusResponse> response ) {
                    Alert.hideProgress();
                    // An HTTP success does not mean the change worked. The body's own status is
                    // read first: 200 is success and 401 an expired session. Otherwise its message
                    // is matched, ignoring case, against known replies, and anything unmatched
                    // falls to the generic error.
                    if ( response.isSuccessful() ) {
                        Utils.printResponseTime(response);
                        if ( response.body().getStatus() == 200 ) {
                            // Success shows a dialog built by the helper whose name ends in
                            // WithLogout; this screen does nothing more on success.
                            Alert.alertOkButtonWithLogout(context, null, getString(R.string.password_updated_successfully));
                        }
                        else if ( response.body().getStatus() == 401 ) {
                            // Clears the stored user before showing the dialog, as the HTTP 401
                            // branch below also does.
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        }
                        else if ( response.body().getMessage().equalsIgnoreCase(ResponseMessage.INVALID_OLD_PASSWORD) ) {
                            Alert.alertOkButton(context, null, getString(R.string.old_password_does_not_match));
                        }
                        else if ( response.body().getMessage().equalsIgnoreCase(ResponseMessage.CONFIRM_PASSWORD_DOES_NOT_MATCH) ) {
                            Alert.alertOkButton(context, null, getString(R.string.password_confirm_password_not_match));
                        }
                        else if ( response.body().getMessage().equalsIgnoreCase(ResponseMessage.SAME_PASSWORD) ) {
                            Alert.alertOkButton(context, null, getString(R.string.old_new_password_should_not_be_same));
                        }
                        else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        // An HTTP 401 is handled exactly like a body status of 401; any other
                        // non-2xx code shows the server-failed message.
                        if ( response.code() == 401 ) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.server_failed));
                        }
                    }
                }

                @Override
                public void onFailure( Call<StatusResponse> call, Throwable throwable ) {
                    // Network or conversion failures hide the progress indicator and show a
                    // snackbar rather than a dialog.
                    Alert.hideProgress();
                    // The snackbar is anchored to the reset button even for a password change,
                    // because the clicked view is not passed into this method.
                    Alert.snackbarOk(buttonResetPassword, getString(R.string.server_failed));
                }
            });

        } else {
            // The offline message is anchored to the reset button in the same way as the failure
            // message.
            Alert.snackbarOk(buttonResetPassword, getString(R.string.no_internet_connection));
        }
    }

    private void resetPassword( Context context ) {
        if ( Utils.isOnline(context) ) {

            Alert.showProgress(context);

            // Only the email is set here, taken from the stored user; the password fields play no
            // part in a reset.
            LoginRequest request = new LoginRequest(context);
            request.email = User.email;

            // The service comes from the non-authenticated client and is created on every call,
            // unlike the shared apiService.
            ApiClient.getClient().create(ApiInterface.class).resetPassword(request).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse( Call<StatusResponse> call, Response<StatusResponse> response ) {
                    Alert.hideProgress();
                    if ( response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // There is no 401 branch here. Body status 200 means the link was sent.
                        // Each of the three matched messages clears the stored user and shows a
                        // finishing dialog.
                        if ( response.body().getStatus() == 200 ) {
                            Alert.alertOkButtonWithLogout(context, null, getString(R.string.password_reset_link_sent_to_email));
                        }
                        else if ( response.body().getMessage().equalsIgnoreCase(ResponseMessage.EMAIL_NOT_EXIST) ) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.email_not_found));
                        }
                        else if ( response.body().getMessage().equalsIgnoreCase(ResponseMessage.USER_DISABLED) ) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.user_account_disabled));
                        }
                        else if ( response.body().getMessage().equalsIgnoreCase(ResponseMessage.INVALID_ORG_ID) ) {
                            User.clear();
                            // The app name is formatted into the message string.
                            Alert.alertOkButtonWithFinishActivity(context, null, String.format(getString(R.string.user_can_not_access_s), getString(R.string.app_name)));
                        }
                        else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        // Any non-2xx code, 401 included, gives the generic error here, unlike in
                        // changePassword.
                        Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                    }
                }

                @Override
                public void onFailure( Call<StatusResponse> call, Throwable throwable ) {
                    Alert.hideProgress();
                    Alert.snackbarOk(buttonResetPassword, getString(R.string.server_failed));
                }
            });

        } else {
            Alert.snackbarOk(buttonResetPassword, getString(R.string.no_internet_connection));
        }
    }

}
