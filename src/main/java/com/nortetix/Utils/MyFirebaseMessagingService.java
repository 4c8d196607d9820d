/*
 * Turns incoming Firebase Cloud Messaging data messages into app actions according to their
 * "action" field. Most actions become a plain notification through Notifications.sendNotification.
 * A charging-session message becomes a custom notification and a broadcast. A station-status
 * message triggers AutoRefresh without any notification. Account-deleted and account-updated
 * messages either launch AutoLogoutActivity or clear the stored login state. The static
 * User.userId is read as the signed-in user.
 */
package com.nortetix.Utils;

import android.content.Intent;
import android.util.Log;

import com.nortetix.AutoLogoutActivity;
import com.nortetix.Class.LoginCredentials;
import com.nortetix.Class.User;
import com.nortetix.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Stores the refreshed FCM registration token.
     */
    @Override
    public void onNewToken(String token) {
        // The token is kept only in a static field, so it lasts only as long as the process.
        AppConfig.DEVICE_TOKEN = token;
    }

    /**
     * Called when message is received.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {

        Log.d(TAG, "onMessageReceived");

        // Check if message contains a data payload.
        if (message.getData() != null) {
            Log.d(TAG, "Message data payload: " + message.getData());
            // An empty payload does nothing; every later key lookup assumes a non-empty map.
            if (message.getData().size() > 0) {
                try {
                    String body = message.getData().get("body");
                    String refId = message.getData().get("refId");

                    // Actions are matched case-insensitively against the Notifications constants.
                    // A payload without "action" makes get return null, and the resulting
                    // NullPointerException is logged by the outer catch, so nothing is shown.
                    if (message.getData().get("action").equalsIgnoreCase(Notifications.RFID_ACTIVATED) ||
                            message.getData().get("action").equalsIgnoreCase(Notifications.LOW_BALANCE) ||
                            message.getData().get("action").equalsIgnoreCase(Notifications.NOTIFY_ME) ||
                            message.getData().get("action").equalsIgnoreCase(Notifications.TRANSACTION) ||
                            message.getData().get("action").equalsIgnoreCase(Notifications.RESERVATION)) {
                        // userId must be a decimal integer string; otherwise Integer.valueOf
                        // throws NumberFormatException, the outer catch logs it and no
                        // notification appears.
                        Notifications.sendNotification(this, message.getData().get("action"), body, Integer.valueOf(message.getData().get("userId")), refId);
                    } else if (message.getData().get("action").equalsIgnoreCase(Notifications.CHARGING_SESSION)) {
                        try {
                            // "extra" must be a JSON object with every key read below. A missing
                            // key makes getString throw JSONException, which falls back to the
                            // plain notification built from body.
                            JSONObject jsonObject = new JSONObject(message.getData().get("extra"));
                            String greetings = jsonObject.getString("greetings");
                            String sessionId = jsonObject.getString("sessionId");
                            String referNo = jsonObject.getString("referNo");
                            String connectorName = jsonObject.getString("connectorName");
                            String energyDelivered = jsonObject.getString("energyDelivered");
                            String duration = jsonObject.getString("duration");
                            // finalCost arrives as a string, so a non-numeric value throws
                            // NumberFormatException and is handled by the generic catch below.
                            Double finalCost = Double.valueOf(jsonObject.getString("finalCost"));
                            String currencySymbol = jsonObject.getString("currenySymbol");
                            Notifications.sendChargingSessionNotification(this, message.getData().get("action"),
                                    Integer.valueOf(message.getData().get("userId")), sessionId, greetings, referNo, connectorName, duration, energyDelivered, finalCost, currencySymbol);
                        } catch (JSONException e) {
                            // The fallback parses userId again, so a bad userId escapes to the
                            // outer catch and nothing is shown.
                            Notifications.sendNotification(this, message.getData().get("action"), body, Integer.valueOf(message.getData().get("userId")), refId);
                        } catch (Exception e) {
                            Notifications.sendNotification(this, message.getData().get("action"), body, Integer.valueOf(message.getData().get("userId")), refId);
                        }
                        try {
                            // The broadcast is sent whether or not a notification was shown. Its
                            // intent action is MainActivity's class name, so only receivers
                            // registered for that string get it.
                            sendBroadcast(new Intent(MainActivity.class.getName()).putExtra("action", Notifications.CHARGING_SESSION));
                        } catch (Exception e) {
                            Log.d(TAG, "Error: " + e.getMessage());
                        }
                    } else if (message.getData().get("action").equalsIgnoreCase(Notifications.STATION_STATUS)) {
                        try {
                            // For this action the station data is read from "refId" rather than
                            // "extra", and the signed-in user's id comes from User rather than the
                            // payload.
                            JSONObject jsonObject = new JSONObject(message.getData().get("refId"));
                            AutoRefresh.ocppActiveTransaction(jsonObject.getInt("stationId"), jsonObject.getString("referNo"), User.userId, false);
                        } catch (Exception e) {
                            Log.d(TAG, "Error: " + e.getMessage());
                        }
                    } else if (message.getData().get("action").equalsIgnoreCase(Notifications.USER_ACCOUNT_DELETED)) {
                        try {
                            // A positive User.userId counts as signed in; AutoLogoutActivity
                            // receives the action as its "type" extra.
                            if (User.userId > 0) {
                                // FLAG_ACTIVITY_NEW_TASK is needed because a service is not an
                                // activity context.
                                startActivity(new Intent(this, AutoLogoutActivity.class).putExtra("type", Notifications.USER_ACCOUNT_DELETED).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            } else {
                                // With nobody signed in, the saved credentials are overwritten
                                // with an empty LoginCredentials and User is reset without any UI.
                                new DataProcessor(this).setLoginCredentials(new LoginCredentials());
                                User.clear();
                            }
                        } catch (Exception e) {
                            // If starting the activity throws, the same local sign-out runs so
                            // stale credentials are not kept.
                            new DataProcessor(this).setLoginCredentials(new LoginCredentials());
                            User.clear();
                        }
                    } else if (message.getData().get("action").equalsIgnoreCase(Notifications.USER_ACCOUNT_UPDATED)) {
                        try {
                            if (User.userId > 0) {
                                // Same flow as the deleted-account case; only the "type" extra
                                // differs.
                                startActivity(new Intent(this, AutoLogoutActivity.class).putExtra("type", Notifications.USER_ACCOUNT_UPDATED).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            } else {
                                new DataProcessor(this).setLoginCredentials(new LoginCredentials());
                                User.clear();
                            }
                        } catch (Exception e) {
                            new DataProcessor(this).setLoginCredentials(new LoginCredentials());
                            User.clear();
                        }
                    }

                } catch (Exception e) {
                    Log.d(TAG, "Error: " + e.getMessage());
                }
            }
        }

    }

}
