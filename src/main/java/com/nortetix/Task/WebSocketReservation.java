/*
 * Asks the charging server over a WebSocket to reserve one connector for the user until a given
 * expiry, and maps the reply to a port status or an explanatory dialog. start() shows progress,
 * schedules a timeout check and opens the socket. onOpen sends the reserve request, and onMessage
 * parses the result frame and sets the onMessageReceived flag that the timeout runnable reads. An
 * accepted reply marks the port RESERVED and refreshes active transactions without any dialog. If
 * no result is parsed before the timeout, or the socket fails, the port is reported AVAILABLE
 * instead.
 */
package com.nortetix.Task;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.nortetix.R;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.AutoRefresh;
import com.nortetix.Utils.Utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebSocketReservation extends WebSocketListener {
    private Activity activity;
    private Context context;
    private int stationId = 0;
    private int connectorId = 0;
    private String mobile = "";
    private String stationRefNo = "";
    private String expiryDateAndTime = "";
    private int userId = 0;
    /**
     * Volatile because the OkHttp thread sets it while the main-thread timeout runnable reads it.
     */
    private volatile Boolean onMessageReceived = false;

    public WebSocketReservation(Activity activity, int stationId, String stationRefNo, int connectorId, String expiryDateAndTime, int userId, String mobile) {
        this.activity = activity;
        this.context = activity;
        this.stationId = stationId;
        this.stationRefNo = stationRefNo;
        this.connectorId = connectorId;
        this.expiryDateAndTime = expiryDateAndTime;
        this.userId = userId;
        this.mobile = mobile;
    }

    /**
     * Call on a Looper thread, normally the UI thread, since new Handler() binds to the caller's
     * Looper.
     */
    public void start() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(AppConfig.WS_URL).build();

        Alert.showProgress(context);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Alert.hideProgress();
                // The runnable runs whatever the outcome; without a parsed result it reports the
                // port AVAILABLE and refreshes active transactions.
                if(!onMessageReceived) {
                    AutoRefresh.sendPortStatus(stationRefNo, connectorId, AppConfig.AVAILABLE);
                    AutoRefresh.ocppActiveTransaction(stationId, stationRefNo, userId,true);
                }
            }
        }, AppConfig.WEBSOCKET_CONNECTION_TIMEOUT);

        client.newWebSocket(request, this);
        // The executor shutdown lets the enqueued connect proceed but takes no new calls on this
        // one-use client.
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        String timeStamp = String.valueOf(AppConfig.timestamp(userId));
        // The unique id is the timestamp plus ":RN", and ReservationId comes from a second
        // AppConfig.timestamp(userId) call; the mobile number is the IdTag, and all values are
        // spliced in unescaped, so none may contain a quote.
        String text = "[1080,\"" + timeStamp + ":RN\",\"ReserveNow\",{\"StationID\":\"" + stationRefNo + "\",\"ConnectorId\":\"" + String.valueOf(connectorId) + "\",\"IdTag\":\"" + mobile + "\",\"ReservationId\":\"" + AppConfig.timestamp(userId) + "\",\"ExpiryDate\":\"" + expiryDateAndTime + "\",\"UserId\":\"" + String.valueOf(userId) + "\",\"orgId\":\"" + AppConfig.ORG_ID + "\",\"version\":\"v2\"}]";
        webSocket.send(text);

        Log.d("WebSocketRN Req:", text);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        Log.d("WebSocketRN ResTxt:", text);

        // Hidden on any text frame, even one that is not a result.
        Alert.hideProgress();

        try {
            JSONArray jsonArrayCallsResponse = new JSONArray(text);
            // Parsing the first element as text accepts 3 or "3"; frames that fail to parse land
            // in the empty catch and are dropped.
            int messageTypeID = Integer.valueOf(jsonArrayCallsResponse.get(0).toString());
            //Result for Call from CS represented by [<MessageTypeId>, "<UniqueId>", {<Payload>}] ex. [3,"1234324",{"Status":"Accepted"}]
            if (messageTypeID == 3) {
                JSONObject jsonObjectResponse = jsonArrayCallsResponse.getJSONObject(2);
                final String status = jsonObjectResponse.getString("status");
                // Reached only when the payload has a "status", so a malformed result still lets
                // the timeout report AVAILABLE.
                onMessageReceived = true;

                // Success is shown only through the RESERVED port status and the transaction
                // refresh; no dialog follows.
                if (status.equalsIgnoreCase(AppConfig.ACCEPTED)) {
                    AutoRefresh.sendPortStatus(stationRefNo, connectorId, AppConfig.RESERVED);
                    AutoRefresh.ocppActiveTransaction(stationId, stationRefNo, userId,true);

                } else {
                    // Dialogs are posted to the UI thread because onMessage runs on OkHttp's
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // UNAVAILABLE and FAULTED share one message, as do INSUFFICIENT_FUNDS
                            // and LOWBALANCE; any status not listed falls through to the
                            // maintenance text.
                            if (status.equalsIgnoreCase(AppConfig.UNAVAILABLE)) {
                                Alert.alertOkButton(activity, null, context.getString(R.string.charger_unavailable_try_later));
                            } else if (status.equalsIgnoreCase(AppConfig.FAULTED)) {
                                Alert.alertOkButton(activity, null, context.getString(R.string.charger_unavailable_try_later));
                            } else if (status.equalsIgnoreCase(AppConfig.OCCUPIED)) {
                                Alert.alertOkButton(activity, null, context.getString(R.string.port_already_occupied));
                            } else if (status.equalsIgnoreCase(AppConfig.INSUFFICIENT_FUNDS)) {
                                // MINIMUM_BALANCE is parsed as a Double, formatted by
                                // Utils.currencyFormat, prefixed with the currency symbol and
                                // placed into the string resource's placeholder.
                                Alert.alertOkButton(activity, null, String.format(context.getString(R.string.your_account_balance_low_make_sure_minimum_balance_of_n), AppConfig.currencySymbol() + Utils.currencyFormat(Double.valueOf(AppConfig.MINIMUM_BALANCE))));
                            } else if (status.equalsIgnoreCase(AppConfig.LOWBALANCE)) {
                                Alert.alertOkButton(activity, null, String.format(context.getString(R.string.your_account_balance_low_make_sure_minimum_balance_of_n), AppConfig.currencySymbol() + Utils.currencyFormat(Double.valueOf(AppConfig.MINIMUM_BALANCE))));
                            } else if (status.equalsIgnoreCase(AppConfig.REJECTED)) {
                                Alert.alertOkButton(activity, null, context.getString(R.string.charger_rejected));
                            } else if (status.equalsIgnoreCase(AppConfig.STATION_DISCONNECTED)) {
                                Alert.alertOkButton(activity, null, context.getString(R.string.station_not_connected_to_server));
                            } else {
                                Alert.alertOkButton(activity, null, context.getString(R.string.server_under_maintenance_try_later));
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        Log.d("WebSocketRN ResByt:", String.valueOf(bytes));

    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        Log.d("WebSocketRN ResClsg:", reason);
        // Answers the server's close with code 1000 to complete the close handshake.
        webSocket.close(1000, null);

    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        Log.d("WebSocketRN ResClsd:", reason);
        // Also hides progress here for a close that arrives before any message.
        Alert.hideProgress();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        Log.d("WebSocketRN ResFld:", String.valueOf(response));

        Alert.hideProgress();
        // onMessageReceived stays false, so the timeout later sends AVAILABLE again and refreshes
        // active transactions.
        AutoRefresh.sendPortStatus(stationRefNo, connectorId, AppConfig.AVAILABLE);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alert.alertOkButton(activity, null, context.getString(R.string.connection_failure));
            }
        });
    }
}
