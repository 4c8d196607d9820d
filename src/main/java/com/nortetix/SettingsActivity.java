/*
 * Shows and edits three notification preferences for the signed-in user: charger becoming
 * available, charging session interrupted, and RFID status updates. Every onResume with an open
 * session fetches the stored values and sets the switches. The save button reads the switches into
 * a SettingsRequest and posts it. Both requests share one authenticated ApiInterface, show a
 * progress indicator while running, and map outcomes alike: body status 200 is success, HTTP 401
 * clears the user with a session-expired alert, and anything else shows a snackbar on the save
 * button.
 */
package com.nortetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.SettingsRequest;
import com.nortetix.API.SettingsResponse;
import com.nortetix.API.StatusResponse;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack, imageButtonSave;
    private Switch switchChargerBecomeAvailable, switchChargingSessionInterrupted, switchRfidStatusUpdatesReceived;

    private ApiInterface apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        imageButtonSave = findViewById(R.id.imageButtonSave);
        switchChargerBecomeAvailable = findViewById(R.id.switchChargerBecomeAvailable);
        switchChargingSessionInterrupted = findViewById(R.id.switchChargingSessionInterrupted);
        switchRfidStatusUpdatesReceived = findViewById(R.id.switchRfidStatusUpdatesReceived);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        layoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        // Built in onCreate before onResume can run, since loadSettings relies on it.
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imageButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read from the switches at click time, so the request carries exactly
                // what the screen shows.
                SettingsRequest settingsRequest = new SettingsRequest();
                settingsRequest.stationAvailability = switchChargerBecomeAvailable.isChecked();
                settingsRequest.sessionEnds = switchChargingSessionInterrupted.isChecked();
                settingsRequest.rfidStatus = switchRfidStatusUpdatesReceived.isChecked();
                saveSettings(SettingsActivity.this, settingsRequest);
            }
        });

        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(SettingsActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!User.session()) {
            finish();
        } else {
            // Reloading on every resume overwrites toggles the user changed but did not save, for
            // example after leaving the app and coming back.
            loadSettings(this);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SettingsActivity.class.getName())) {
                finish();
            }
        }
    };

    /**
     * Fetches the user's settings with User.userId, the organisation id and a timestamp. The
     * switches keep their previous state unless the body status is 200.
     */
    private void loadSettings(final Context context) {
        if (Utils.isOnline(context)) {
            // Every path through both callbacks calls hideProgress first, so the indicator is
            // always removed.
            Alert.showProgress(context);
            apiService.getSettings(User.userId, AppConfig.ORG_ID, AppConfig.timestamp()).enqueue(new Callback<SettingsResponse>() {
                @Override
                public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // The body status is checked apart from the HTTP code, so a 2xx reply
                        // whose status is not 200 still counts as a failure.
                        if (response.body().getStatus() == 200) {
                            switchChargerBecomeAvailable.setChecked(response.body().getData().getStationAvailability());
                            switchChargingSessionInterrupted.setChecked(response.body().getData().getSessionEnds());
                            switchRfidStatusUpdatesReceived.setChecked(response.body().getData().getRfidStatus());
                        } else {
                            Alert.snackbarOk(imageButtonSave, getString(R.string.somthing_went_wrong));
                        }
                    } else if (response.code() == 401) {
                        // User data is cleared before the session-expired alert is shown.
                        User.clear();
                        Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                    } else {
                        Alert.snackbarOk(imageButtonSave, getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<SettingsResponse> call, Throwable t) {
                    Alert.hideProgress();
                    Alert.snackbarOk(imageButtonSave, getString(R.string.server_failed));
                }
            });
        } else {
            // When offline, no request is sent and the switches stay as they were.
            Alert.snackbarOk(imageButtonSave, getString(R.string.no_internet_connection));
        }
    }

    /**
     * Mirrors loadSettings but posts the request; the same 401 and error handling applies.
     */
    private void saveSettings(final Context context, SettingsRequest settingsRequest) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);
            apiService.setSettings(settingsRequest).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        if (response.body().getStatus() == 200) {
                            // Success leaves the screen open with the switches as saved; nothing
                            // is reloaded.
                            Toast.makeText(context, getString(R.string.settings_updated_successfully), Toast.LENGTH_SHORT).show();
                        } else {
                            Alert.snackbarOk(imageButtonSave, getString(R.string.somthing_went_wrong));
                        }
                    } else if (response.code() == 401) {
                        User.clear();
                        Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                    } else {
                        Alert.snackbarOk(imageButtonSave, getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    Alert.hideProgress();
                    Alert.snackbarOk(imageButtonSave, getString(R.string.server_failed));
                }
            });
        } else {
            Alert.snackbarOk(imageButtonSave, getString(R.string.no_internet_connection));
        }
    }
}
