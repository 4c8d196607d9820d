/*
 * Asks a charger to stop the charging session on one connector, over a WebSocket, and turns the
 * reply into port-status updates or an error dialog. start() shows a progress dialog, arms a timer
 * of WEBSOCKET_CONNECTION_TIMEOUT and opens the socket with this object as its listener. onOpen
 * sends the request and onMessage reads the reply. The onMessageReceived flag links the reply path
 * to the timer: if no call-result frame has been parsed when the timer fires, the timer sends the
 * same status updates as an accepted reply. onFailure sets the port back to CHARGING, shows a
 * connection-failure alert and sets the flag, so the timer sends nothing after it.
 */
package com.nortetix.Task;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.nortetix.API.ChargerIssueRequest;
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

public class WebSocketStop extends WebSocketListener {

    //Global Variable
    private int stationId = 0, connectorId = 0, userId = 0;
    /**
     * onMessageReceived becomes true when a reply frame of type 3 is parsed or the connection
     * fails, and the timer in start() reads it. guest is stored but never read in this class.
     */
    private volatile Boolean guest = false, onMessageReceived = false;
    private String stationRefNo = "", mobile = "";
    private Context context;
    private Activity activity;
    /**
     * Filled with the reply details only when the stop is not accepted, so it must be non-null
     * whenever such a reply can arrive.
     */
    private ChargerIssueRequest chargerIssueRequest = null;


    public WebSocketStop(Activity activity, int stationId, String stationRefNo, int connectorId, int userId, String mobile, ChargerIssueRequest chargerIssueRequest, Boolean guest) {
        this.activity = activity;
        // context and activity hold the same object; activity is kept for runOnUiThread, which
        // Context lacks.
        this.context = activity;

        this.stationId = stationId;
        this.stationRefNo = stationRefNo;
        this.connectorId = connectorId;
        this.userId = userId;
        this.mobile = mobile;
        this.guest = guest;
        this.chargerIssueRequest = chargerIssueRequest;
    }

    public void start() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(AppConfig.WS_URL).build();
        Alert.showProgress(context);
        // A Handler built with no Looper binds to the calling thread's looper, so start() must run
        // on a thread that has one, such as the main thread. The timer always fires; it hides the
        // progress dialog, and it sends the REMOVED updates only when no result was parsed and the
        // connection did not fail.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Alert.hideProgress();
                if (!onMessageReceived) {
                    AutoRefresh.sendPortStatus(stationRefNo, connectorId, AppConfig.REMOVED);
                    AutoRefresh.ocppActiveTransaction(stationId, stationRefNo, userId, true);
                }
            }
        }, AppConfig.WEBSOCKET_CONNECTION_TIMEOUT);

        // newWebSocket returns at once and the listener callbacks then run on OkHttp threads,
        // which is why the dialog work below goes through runOnUiThread.
        client.newWebSocket(request, this);
        // Shutting the executor down lets work already queued finish but blocks new calls on this
        // client, which serves only this one socket.
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);

        // The frame is a JSON array holding a message type, a unique id, the action name and a
        // payload whose values are all sent as quoted strings. The id is timestamp(userId)
        // followed by ":RSTP"; for example, millis 1000 and userId 7 give "10007:RSTP".
        String requestTxt = "[1005,\"" + AppConfig.timestamp(userId) + ":RSTP\",\"RemoteStopTransaction\",{\"connectorId\":\"" + connectorId + "\",\"idTag\":\"" + mobile + "\",\"StationID\":\"" + stationRefNo + "\",\"userId\":\"" + userId + "\",\"orgId\":\"" + AppConfig.ORG_ID + "\",\"version\":\"v2\"}]";
        webSocket.send(requestTxt);
        Log.d("WebSocketStop Req:", requestTxt);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        Log.d("WebSocketStop ResTxt:", text);
        Alert.hideProgress();

        try {
            JSONArray jsonArray = new JSONArray(text);
            // Frames whose first element is not 3 are ignored. A first element that is not numeric
            // makes Integer.valueOf throw, and the empty catch drops the frame, so
            // onMessageReceived stays false and the timer later takes the REMOVED path.
            if (Integer.valueOf(jsonArray.get(0).toString()) == 3) {
                String status = jsonArray.getJSONObject(2).getString("status");
                onMessageReceived = true;

                // An accepted stop sends the same two updates as the timeout path in start().
                if (status.equalsIgnoreCase(AppConfig.ACCEPTED)) {
                    AutoRefresh.sendPortStatus(stationRefNo, connectorId, AppConfig.REMOVED);
                    AutoRefresh.ocppActiveTransaction(stationId, stationRefNo, userId, true);
                } else {
                    // The raw reply and its status go into chargerIssueRequest before the UI
                    // runnable runs, so reportChargerIssue sees them.
                    chargerIssueRequest.moreInfo.OCPPResponse = text;
                    chargerIssueRequest.moreInfo.OCPPResponseStatus = status;
                    chargerIssueRequest.moreInfo.responseTime = "";

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Every branch reports the issue and then shows a dialog that leads to
                            // the help dialog; only the message differs: REJECTED means the
                            // session was already stopped, STATION_DISCONNECTED means the station
                            // is offline, and any other status shows the maintenance text.
                            if (status.equalsIgnoreCase(AppConfig.REJECTED)) {
                                Utils.reportChargerIssue(activity, chargerIssueRequest);
                                Alert.alertWithReportIssue(activity, null, context.getString(R.string.charging_session_already_stopped));
                            } else if (status.equalsIgnoreCase(AppConfig.STATION_DISCONNECTED)) {
                                Utils.reportChargerIssue(activity, chargerIssueRequest);
                                Alert.alertWithReportIssue(activity, null, context.getString(R.string.station_not_connected_to_server));
                            } else {
                                Utils.reportChargerIssue(activity, chargerIssueRequest);
                                Alert.alertWithReportIssue(activity, null, context.getString(R.string.server_under_maintenance_try_later));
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
        // Binary frames are only logged and never set onMessageReceived.
        Log.d("WebSocketStop ResByt:", String.valueOf(bytes));
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        Log.d("WebSocketStop ResClsg:", reason);
        // Answers the server's close with the normal closure code 1000, which completes the
        // handshake so that onClosed follows.
        webSocket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        Log.d("WebSocketStop ResClsd:", reason);
        // Hides whatever dialog Alert.progressDialog holds at that moment, since every caller
        // shares that one field.
        Alert.hideProgress();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        Log.d("WebSocketStop ResClsd:", String.valueOf(response));
        Alert.hideProgress();

        // Runs only on a transport failure. The timer from start() is still pending; the flag
        // keeps it from sending REMOVED over this status.
        onMessageReceived = true;
        AutoRefresh.sendPortStatus(stationRefNo, connectorId, AppConfig.CHARGING);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alert.alertOkButton(activity, null, context.getString(R.string.connection_failure));
            }
        });
    }
}
