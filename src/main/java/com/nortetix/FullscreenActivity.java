/*
 * Serves as the launch screen that decides where the app opens. onCreate reads a station reference
 * from a deep link and a notification target from the extras, records the app version, seeds the
 * push token, then calls getConfig. getConfig loads remote settings and either forces an update or
 * stores prices and tax rates in AppConfig. It then logs in again with saved credentials or goes
 * to preLogin. login opens MainActivity, plus any screen the notification names, only for an
 * enabled, ACTIVE Driver; every other outcome goes to preLogin. The fields set in onCreate are
 * read later inside the network callbacks.
 */
package com.nortetix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.pm.PackageInfoCompat;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.ConfigResponse;
import com.nortetix.API.LoginRequest;
import com.nortetix.API.UserResponse;
import com.nortetix.Class.LoginCredentials;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.DataProcessor;
import com.nortetix.Utils.Notifications;
import com.nortetix.Utils.Utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FullscreenActivity extends AppCompatActivity {

    /**
     * Notification target fields. They keep these defaults when the intent has no extras, and
     * login reads them only after a successful sign-in.
     */
    private String action = "";
    private int userId = 0;
    private String refId = "";
    /**
     * An empty value means there is no deep-linked station; preLogin and login both test length()
     * > 0 before passing it on.
     */
    private String stationReferNo = "";

    private ApiInterface apiService;
    private DataProcessor dataProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        // Deep link: the last path segment is the station reference number
        try {
            // For example, the path "/station/AB12" has its last '/' at index 8, so substring(9)
            // gives "AB12". A path ending in '/' gives "", which counts as no station. With no
            // data URI, getData() is null and the catch leaves the field empty.
            stationReferNo = getIntent().getData().getPath().substring(getIntent().getData().getPath().lastIndexOf("/") + 1, getIntent().getData().getPath().length());
            Log.d("stationReferNo", getIntent().getData().getPath());
            Log.d("stationReferNo", stationReferNo);
        } catch (Exception e) {
        }
        // This is a separate try, so a missing extras bundle cannot throw away the deep link read
        // above. If "userId" is absent, getInt returns 0.
        try {
            action = getIntent().getExtras().getString("action");
            userId = getIntent().getExtras().getInt("userId");
            refId = getIntent().getExtras().getString("refId");
        } catch (Exception e) {
        }
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Only the version name is stored here; getConfig compares against the numeric version
            // code instead.
            AppConfig.APP_VERSION = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Utils.checkConnectivity(this);
        apiService = ApiClient.getClient().create(ApiInterface.class);
        dataProcessor = new DataProcessor(this);
        // Seeds DEVICE_TOKEN from the cached value straight away, because the Firebase request
        // below finishes asynchronously, possibly after getConfig has already run.
        if (dataProcessor.getString(dataProcessor.fcmToken) != null) {
            AppConfig.DEVICE_TOKEN = dataProcessor.getString(dataProcessor.fcmToken);
        }
        // On failure the cached token is kept. On success a non-null token is stored first and
        // then read back, so DEVICE_TOKEN always matches what DataProcessor holds.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {

                if (!task.isSuccessful()) {
                    AppConfig.DEVICE_TOKEN = dataProcessor.getString(dataProcessor.fcmToken);
                } else {
                    String token = task.getResult();
                    if (token != null) {
                        dataProcessor.setString(dataProcessor.fcmToken, token);
                    }
                    AppConfig.DEVICE_TOKEN = dataProcessor.getString(dataProcessor.fcmToken);
                }
            }
        });
        // Every navigation decision starts here; the steps above only prepare state that the
        // callbacks use.
        getConfig(this);
    }

    private void getConfig(Context context) {

        // The process default locale is set to English, which also makes the time zone display
        // name below come out in English.
        Locale.setDefault(new Locale("en"));
        // Removes every lowercase letter and then the spaces, so "India Standard Time" becomes "I
        // S T" and then "IST".
        String TIME_ZONE = TimeZone.getDefault().getDisplayName().replaceAll("([a-z])", "").replace(" ", "");

        if (Utils.isOnline(context)) {
            ApiClient.getClient().create(ApiInterface.class).getConfig(User.userId, AppConfig.ORG_ID, TIME_ZONE, "Android", AppConfig.timestamp()).enqueue(new Callback<ConfigResponse>() {
                @Override
                public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
                    if (response.isSuccessful()) {
                        // HTTP success is not enough; the body's own status must also be 200, or
                        // the server-failed alert is shown.
                        if (response.body().getStatus() == 200) {

                            Log.d("AppVersion", response.body().getData().getAppVersion());
                            // Any exception in this block, such as a non-numeric app version in
                            // Long.valueOf or a null GST object, ends in the "something went
                            // wrong" alert.
                            try {
                                // Stays 0 if the package lookup fails, so any positive required
                                // version then triggers the update alert.
                                long version_code = 0;
                                try {
                                    PackageManager manager = context.getPackageManager();
                                    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                                    version_code = PackageInfoCompat.getLongVersionCode(info);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // The server's app version is the minimum required version code
                                if (Long.valueOf(response.body().getData().getAppVersion()) > version_code) {
                                    Alert.alertForceToUpdateApp(context);
                                } else {
                                    // Each nullable server value falls back to 0 before
                                    // assignment, because auto-unboxing a null would throw here.
                                    AppConfig.PAY_AS_YOU_GO_PROCESSING_FEE = response.body().getData().getPayAsYouGoProcessingFee() == null ? 0d : response.body().getData().getPayAsYouGoProcessingFee();
                                    AppConfig.PAY_AS_YOU_PREE_AUTHORIZATION_AMOUNT = response.body().getData().getPayAsYouGoPreAuthorizationAmount() == null ? 0d : response.body().getData().getPayAsYouGoPreAuthorizationAmount();
                                    AppConfig.RFID_PRICE = response.body().getData().getRfidPrice() == null ? 0d : response.body().getData().getRfidPrice();
                                    AppConfig.FOB_PRICE = response.body().getData().getFobPrice() == null ? 0d : response.body().getData().getFobPrice();
                                    AppConfig.RFID_FOB_LIMIT_PER_ORDER = response.body().getData().getRfidLimitPerOrder() == null ? 0 : response.body().getData().getRfidLimitPerOrder();
                                    AppConfig.CGST = response.body().getData().getGST().getCGST() == null ? 0d : response.body().getData().getGST().getCGST();
                                    AppConfig.SGST = response.body().getData().getGST().getSGST() == null ? 0d : response.body().getData().getGST().getSGST();
                                    LoginCredentials loginCredentials = dataProcessor.getLoginCredentials();
                                    // A non-empty saved email is taken as a stored session and
                                    // triggers an automatic login; otherwise the user goes to the
                                    // pre-login flow.
                                    if (loginCredentials.email.length() > 0) {
                                        login(context, loginCredentials);
                                    } else {
                                        preLogin();
                                    }
                                }
                            } catch (Exception e) {
                                Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.somthing_went_wrong));
                            }

                        } else {
                            Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.server_failed));
                        }
                    } else {
                        Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<ConfigResponse> call, Throwable t) {
                    // Transport errors, such as a timeout or no route, end in the same
                    // server-failed alert as a bad HTTP status.
                    Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.server_failed));
                }
            });
        } else {
            // When offline, no request is sent at all.
            Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.no_internet_connection));
        }
    }

    /**
     * Starts the pre-login screen first and then, if a station reference exists, starts
     * GuestActivity with it, so the guest screen sits above pre-login. finish() removes this
     * launch screen.
     */
    private void preLogin() {
        startActivity(new Intent(getBaseContext(), PreLoginActivity.class));

        if (stationReferNo.length() > 0) {
            Intent guestActivity = new Intent(getBaseContext(), GuestActivity.class);
            guestActivity.putExtra("stationReferNo", stationReferNo);
            startActivity(guestActivity);
        }

        finish();
    }

    /**
     * Signs in again with stored credentials. Going offline, an HTTP error, a non-200 status, a
     * role other than Driver, a disabled account, a non-ACTIVE profile or a transport failure each
     * fall back to preLogin.
     */
    private void login(Context context, LoginCredentials loginCredentials) {
        if (Utils.isOnline(context)) {
            // The request is built from the context, and the email and password are then
            // overwritten with the saved credentials.
            LoginRequest loginRequest = new LoginRequest(context);
            loginRequest.email = loginCredentials.email;
            loginRequest.password = loginCredentials.password;
            apiService.login(loginRequest).enqueue(new Callback<UserResponse>() {
                @Override
                public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                    if (response.isSuccessful()) {

                        Utils.printResponseTime(response);

                        if (response.body().getStatus() == 200) {
                            UserResponse.User user = response.body().getData();
                            // All three checks compare case-insensitively, so the role "driver"
                            // and the status "active" also pass.
                            if (user.getRole().getName().equalsIgnoreCase("Driver")) {
                                if (user.getEnabled()) {
                                    if (user.getProfile().getStatus().equalsIgnoreCase("ACTIVE")) {
                                        // The user is set before any screen starts, so
                                        // MainActivity and the notification targets are opened
                                        // after it.
                                        User.set(user, true);
                                        // The deep-linked station is forwarded so the main screen
                                        // can open it after login.
                                        if (stationReferNo.length()>0) {
                                            Intent mainActivity = new Intent(getBaseContext(), MainActivity.class);
                                            mainActivity.putExtra("stationReferNo", stationReferNo);
                                            startActivity(mainActivity);
                                        } else {
                                            startActivity(new Intent(getBaseContext(), MainActivity.class));
                                        }
                                        // Open the screen the notification points to, on top of the main screen
                                        try {
                                            if (action.equalsIgnoreCase(Notifications.RFID_ACTIVATED)) {
                                                startActivity(new Intent(getBaseContext(), RFIDListActivity.class));
                                            } else if (action.equalsIgnoreCase(Notifications.CHARGING_SESSION)) {
                                                Intent chargingSessionActivity = new Intent(getBaseContext(), ChargingSessionActivity.class);
                                                // For a charging-session notification, refId carries
                                                // the session id.
                                                chargingSessionActivity.putExtra("sessionId", refId);
                                                chargingSessionActivity.putExtra("isNotification", true);
                                                startActivity(chargingSessionActivity);
                                            } else if (action.equalsIgnoreCase(Notifications.LOW_BALANCE)) {
                                                // Low-balance and transaction notifications both
                                                // lead to the wallet.
                                                startActivity(new Intent(getBaseContext(), WalletActivity.class));
                                            } else if (action.equalsIgnoreCase(Notifications.TRANSACTION)) {
                                                startActivity(new Intent(getBaseContext(), WalletActivity.class));
                                            } else if (action.equalsIgnoreCase(Notifications.NOTIFY_ME)) {
                                                try {
                                                    // For NOTIFY_ME, refId is a JSON object such as
                                                    // {"stationId":7}, which opens station info for
                                                    // station 7. Malformed JSON or a missing key opens
                                                    // nothing extra.
                                                    JSONObject jsonObject = new JSONObject(refId);
                                                    Intent intent = new Intent(getBaseContext(), StationInfoActivity.class);
                                                    intent.putExtra("stationId", jsonObject.getInt("stationId"));
                                                    startActivity(intent);
                                                } catch (JSONException e) {
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                        // Reached even if the notification block throws, so the
                                        // launch screen is always closed after a successful login.
                                        finish();
                                    } else {
                                        preLogin();
                                    }

                                } else {
                                    preLogin();
                                }

                            } else {
                                preLogin();
                            }

                        } else {
                            preLogin();
                        }

                    } else {
                        preLogin();
                    }
                }

                @Override
                public void onFailure(Call<UserResponse> call, Throwable t) {
                    preLogin();
                }
            });
        } else {
            preLogin();
        }
    }
}
