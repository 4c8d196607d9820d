/*
 * Sends one cancel-reservation request for a station connector to the charging server over a
 * WebSocket, then turns the reply into port-status updates and a dialog. start() shows progress,
 * schedules a timeout check and opens the socket. onOpen sends the request, and onMessage handles
 * a result frame and sets the onMessageReceived flag that the timeout check reads. An accepted
 * reply marks the port AVAILABLE, refreshes active transactions, broadcasts a delete to the
 * reservation list and confirms to the user. If no result arrives before the timeout, or the
 * connection fails, the port is reported RESERVED again.
 */
package com.nortetix.Task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.nortetix.R;
import com.nortetix.ReservationListActivity;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.AutoRefresh;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebSocketCancelReservation extends WebSocketListener {
    private Activity activity;
    private Context context;
    private int stationId = 0;
    private int connectorId = 0;
    private String reservationId = "";
    private String mobile = "";
    private String stationRefNo = "";
    private int userId = 0;
    /**
     * Written on OkHttp's socket thread and read by the main-thread timeout runnable, hence
     * volatile; it turns true only after a type-3 frame with a readable "status" has been parsed.
     */
    private volatile Boolean onMessageReceived=false;

    public WebSocketCancelReservation(Activity activity, int stationId, String stationRefNo, int connectorId, String reservationId, int userId, String mobile) {
        this.activity = activity;
        this.context = activity;
        this.stationId = stationId;
        this.stationRefNo = stationRefNo;
        this.connectorId = connectorId;
        this.reservationId = reservationId;
        this.userId = userId;
        this.mobile = mobile;
    }

    /**
     * Must be called on a thread with a Looper, normally the UI thread, because the no-argument
     * Handler binds to the calling thread's Looper.
     */
    public void start() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(AppConfig.WS_URL).build();

        Alert.showProgress(context);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Alert.hideProgress();
                // The runnable always fires after WEBSOCKET_CONNECTION_TIMEOUT; only when no
                // result was parsed does it report the port RESERVED again and refresh active
                // transactions.
                if(!onMessageReceived) {
                    AutoRefresh.sendPortStatus(stationRefNo, connectorId, AppConfig.RESERVED);
                    AutoRefresh.ocppActiveTransaction(stationId, stationRefNo, userId,true);
                }
            }
        }, AppConfig.WEBSOCKET_CONNECTION_TIMEOUT);

        client.newWebSocket(request, this);
        // Shutting down the dispatcher's executor still lets the already-enqueued connect run but
        // accepts no further calls; this client serves only this one socket.
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        String timeStamp = String.valueOf(AppConfig.timestamp(userId));
        // The unique id is the timestamp plus ":CR", and the values are spliced into the JSON text
        // as they are, so a quote inside stationRefNo or reservationId would break the frame.
        String text = "[1014,\"" + timeStamp + ":CR\",\"CancelReservation\",{\"StationID\":\"" + stationRefNo + "\",\"ReservationId\":\"" + reservationId + "\",\"orgId\":\"" + AppConfig.ORG_ID + "\",\"version\":\"v2\"}]";;
        webSocket.send(text);

        Log.d("WebSocketClRes Req:", text);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        Log.d("WebSocketClRes ResTxt:", text);

        // Any text frame ends the progress dialog, whether or not it turns out to be a result.
        Alert.hideProgress();

        try {
            JSONArray jsonArrayCallsResponse = new JSONArray(text);
            // The first element is read as text and then parsed, so both 3 and "3" match; a
            // non-JSON or non-numeric frame throws and the empty catch drops it, and other message
            // types are passed over.
            int messageTypeID = Integer.valueOf(jsonArrayCallsResponse.get(0).toString());
            //Result for Call from CS represented by [<MessageTypeId>, "<UniqueId>", {<Payload>}] ex. [3,"1234324",{"Status":"Accepted"}]
            if (messageTypeID == 3) {
                JSONObject jsonObjectResponse = jsonArrayCallsResponse.getJSONObject(2);
                final String status = jsonObjectResponse.getString("status");
                // Set after the status is read, so a result frame without a payload or "status"
                // key leaves the timeout check free to restore RESERVED.
                onMessageReceived=true;

                if (status.equalsIgnoreCase(AppConfig.ACCEPTED)) {
                    AutoRefresh.sendPortStatus(stationRefNo, connectorId, AppConfig.AVAILABLE);
                    AutoRefresh.ocppActiveTransaction(stationId, stationRefNo, userId,true);

                    // Receivers registered for the ReservationListActivity class name as the
                    // action get the "action" extra DELETE.
                    activity.sendBroadcast(new Intent(ReservationListActivity.class.getName()).putExtra("action", AppConfig.DELETE));
                    // onMessage runs on OkHttp's thread, so dialogs are posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Alert.alertOkButton(activity, null, activity.getString(R.string.reservation_cancelled_successfully));
                        }
                    });

                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The status is compared case-insensitively; any status other than
                            // REJECTED gets the generic error text.
                            if (status.equalsIgnoreCase(AppConfig.REJECTED)) {
                                Alert.alertOkButton(activity, null, activity.getString(R.string.cancel_reservation_rejected));
                            } else {
                                Alert.alertOkButton(activity, null, activity.getString(R.string.somthing_went_wrong));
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
        Log.d("WebSocketClRes ResByt:", String.valueOf(bytes));

    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        Log.d("WebSocketClRes ResClsg:", reason);
        // Replies to the server's close with the normal-closure code 1000 to finish the close
        // handshake.
        webSocket.close(1000, null);

    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        Log.d("WebSocketClRes ResClsd:", reason);
        Alert.hideProgress();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        Log.d("WebSocketClRes ResClsd:", String.valueOf(response));

        Alert.hideProgress();
        // onMessageReceived is not set here, so when the timeout later fires it also sends
        // RESERVED and refreshes active transactions.
        AutoRefresh.sendPortStatus(stationRefNo, connectorId, AppConfig.RESERVED);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alert.alertOkButton(activity, null, context.getString(R.string.connection_failure));
            }
        });
    }
}
