/*
 * Shows a non-cancellable notice that the signed-in account was changed or deleted, then signs the
 * user out once they tap OK. The "type" extra picks the message. Tapping OK runs logout, which
 * asks the server to log out the device when online. Whether that call succeeds, fails or is
 * skipped offline, it then wipes the stored login credentials and the in-memory User and opens
 * PreLoginActivity. onDestroy repeats the wipe, so the local session is cleared however the screen
 * closes.
 */
package com.nortetix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.StatusResponse;
import com.nortetix.Class.LoginCredentials;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.DataProcessor;
import com.nortetix.Utils.Notifications;
import com.nortetix.Utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AutoLogoutActivity extends AppCompatActivity {

    private String message;
    /**
     * Default used when the intent has no extras or no "type" key.
     */
    private String type = Notifications.USER_ACCOUNT_UPDATED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_logout);

        try {
            // getExtras() returns null when the intent carries no extras; the resulting exception
            // is swallowed and type keeps its default.
            type = getIntent().getExtras().getString("type", type);
        } catch (Exception ignored) {
        }

        message = getString(R.string.auto_logout_alert_for_account_update);
        // Only the deleted type switches the message; any other value, including an unknown one,
        // keeps the account-updated text.
        if (type.equalsIgnoreCase(Notifications.USER_ACCOUNT_DELETED)) {
            message = getString(R.string.auto_logout_alert_for_account_deleted);
        }

        new AlertDialog.Builder(AutoLogoutActivity.this, R.style.AlertDialogStyle)
                .setCancelable(false)
                .setMessage(message)

                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed before logout so it does not stay on screen behind
                        // the progress indicator.
                        dialog.cancel();
                        logout(AutoLogoutActivity.this);
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        AutoLogoutActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing here as well covers exits that skip logout, such as a back press, so no session
        // survives this screen.
        try {
            DataProcessor dataProcessor = new DataProcessor(AutoLogoutActivity.this);
            dataProcessor.setLoginCredentials(new LoginCredentials());
            User.clear();
        } catch (Exception ignored) {
        }
    }

    private void logout(final Context context) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);

            ApiInterface apiService = ApiClient.getAuthClient().create(ApiInterface.class);
            Call<StatusResponse> call = apiService.logout(User.userId, AppConfig.DEVICE_TOKEN);
            // All three outcomes below end the same way: stored credentials are replaced with an
            // empty LoginCredentials, User is cleared, the pre-login screen opens and this
            // activity finishes.
            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    // The response is not inspected; any HTTP answer, including an error code,
                    // leads to the same local sign-out.
                    Alert.hideProgress();
                    Utils.printResponseTime(response);

                    DataProcessor dataProcessor = new DataProcessor(context);
                    dataProcessor.setLoginCredentials(new LoginCredentials());
                    User.clear();

                    startActivity(new Intent(getBaseContext(), PreLoginActivity.class));
                    AutoLogoutActivity.this.finish();
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    Alert.hideProgress();

                    DataProcessor dataProcessor = new DataProcessor(context);
                    dataProcessor.setLoginCredentials(new LoginCredentials());
                    User.clear();

                    startActivity(new Intent(getBaseContext(), PreLoginActivity.class));
                    AutoLogoutActivity.this.finish();
                }
            });

        } else {
            DataProcessor dataProcessor = new DataProcessor(context);
            dataProcessor.setLoginCredentials(new LoginCredentials());
            User.clear();

            startActivity(new Intent(getBaseContext(), PreLoginActivity.class));
            AutoLogoutActivity.this.finish();
        }
    }
}
