/*
 * Asks the charging server over a WebSocket to start charging on one connector and handles the
 * reply, recording failure details for a charger-issue report. start() shows a connecting progress
 * dialog, schedules a timeout check and opens the socket. onOpen sends the start request, and
 * onMessage parses the result and sets the onMessageReceived flag that the timeout runnable reads.
 * An accepted reply, like a missing one, leaves the port PLANNED and refreshes active
 * transactions. A refused reply copies the raw reply into chargerIssueRequest, and for some
 * statuses it files the report and shows a dialog that offers reporting.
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
import org.json.JSONObject;

public class WebSocketStart extends WebSocketListener {
    private Activity activity;
    private Context context;
    private int stationId = 0;
    private int connectorId = 0;
    private String mobile = "";
    private String stationRefNo = "";
    private ChargerIssueRequest chargerIssueRequest = null;
    private int userId = 0;
    private Boolean guest = false;
    /**
     * Volatile because the OkHttp thread sets it, in onMessage or onFailure, while the main-thread
     * timeout runnable reads it.
     */
    private volatile Boolean onMessageReceived = false;

    public WebSocketStart(Activity activity, int stationId, String stationRefNo, int connectorId, int userId, String mobile, ChargerIssueRequest chargerIssueRequest, Boolean guest) {
        this.activity = activity;
        this.context = activity;
        this.stationId = stationId;
        this.stationRefNo = stationRefNo;
        this.connectorId = connectorId;
        this.userId = userId;
        this.mobile = mobile;
        this.guest = guest;
        this.chargerIssueRequest = chargerIssueRequest;

    }

    /**
     * Must run on a Looper thread, normally the UI thread, because new Handler() binds to the
     * caller's Looper.
     */
    public void start() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(AppConfig.WS_URL).build();

        Alert.showConnectingProgress(context);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Alert.hideConnectingProgress();
                if(!onMessageReceived) {
                    // With no parsed result and no failure by the timeout, the port is still
                    // reported PLANNED, the same status an accepted reply gives.
                    AutoRefresh.sendPortStatus(stationRefNo, connectorId, AppConfig.PLANNED);
                    AutoRefresh.ocppActiveTransaction(stationId, stationRefNo, userId,true);
                }
            }
        }, AppConfig.WEBSOCKET_CONNECTION_TIMEOUT);

        client.newWebSocket(request, this);
        // The executor shutdown lets the enqueued connect run but takes no further calls on this
        // one-use client.
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        String timeStamp = String.valueOf(AppConfig.timestamp(userId));
        // The unique id is the timestamp plus ":RST"; the mobile number is sent as idTag, and
        // values are spliced in unescaped, so none may contain a quote.
        String text="[1004,\"" + timeStamp + ":RST\",\"RemoteStartTransaction\",{\"connectorId\":\"" + connectorId + "\",\"idTag\":\"" + mobile + "\",\"StationID\":\"" + stationRefNo + "\",\"userId\":\"" + userId + "\",\"orgId\":\""  + AppConfig.ORG_ID + "\",\"version\":\"v2\"}]";
        webSocket.send(text);

        Log.d("WebSocketStart Req:", text);
    }

    @Override
    public void onMessage(WebSocket webSocket, final String text) {
        super.onMessage(webSocket, text);
        Log.d("WebSocketStart ResTxt:", text);

        Alert.hideConnectingProgress();

        try {
            JSONArray jsonArrayCallsResponse = new JSONArray(text);
            // Accepts 3 or "3"; frames that fail to parse are dropped by the empty catch, and
            // other message types are ignored.
            int messageTypeID = Integer.valueOf(jsonArrayCallsResponse.get(0).toString());
            //Result for Call from CS represented by [<MessageTypeId>, "<UniqueId>", {<Payload>}] ex. [3,"1234324",{"Status":"Accepted"}]
            if (messageTypeID == 3) {
                final JSONObject jsonObjectResponse = jsonArrayCallsResponse.getJSONObject(2);
                final String status = jsonObjectResponse.getString("status");
                // Set only when a "status" could be read, so a malformed result leaves the timeout
                // to report PLANNED.
                onMessageReceived = true;

                if (status.equalsIgnoreCase(AppConfig.ACCEPTED)) {
                    AutoRefresh.sendPortStatus(stationRefNo, connectorId, AppConfig.PLANNED);
                    AutoRefresh.ocppActiveTransaction(stationId, stationRefNo, userId,true);
                } else {
                    /*adding error response to charger issue report request*/
                    chargerIssueRequest.moreInfo.OCPPResponse = text;
                    // chargerIssueRequest must be non-null on this path; a null one throws into
                    // the outer catch and the user sees no dialog.
                    chargerIssueRequest.moreInfo.OCPPResponseStatus = status;
                    chargerIssueRequest.moreInfo.responseTime ="";

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (status.equalsIgnoreCase(AppConfig.UNAVAILABLE)) {
                                Alert.alertOkButton(activity, null, context.getString(R.string.charger_unavailable_try_later));
                            } else if (status.equalsIgnoreCase(AppConfig.CHARGING)) {
                                Alert.alertOkButton(activity, null, context.getString(R.string.port_already_in_use));
                            } else if (status.equalsIgnoreCase(AppConfig.REJECTED)) {
                                // Defaults to 0 when "AllowMasterList" is missing or not numeric;
                                // for example "1" gives 1 and the not-for-public-use message,
                                // while "0" or absent files an issue report.
                                int allowMasterList = 0;
                                try {
                                    allowMasterList = Integer.valueOf(jsonObjectResponse.getString("AllowMasterList"));
                                } catch (Exception e) {

                                }
                                if (allowMasterList == 1) {
                                    Alert.alertOkButton(activity, null, context.getString(R.string.station_not_allowed_for_public_use));
                                } else {
                                    // The report is filed before the dialog appears, using the
                                    // reply details recorded above.
                                    Utils.reportChargerIssue(activity, chargerIssueRequest);
                                    Alert.alertWithReportIssue(activity, null, context.getString(R.string.charger_rejected));
                                }
                            } else if (status.equalsIgnoreCase(AppConfig.INVALID_PHONE_NUMBER)) {
                                Utils.reportChargerIssue(activity, chargerIssueRequest);
                                Alert.alertWithReportIssue(activity, null, context.getString(R.string.invalid_phone_number_please_use_valid_number));
                            } else if (status.equalsIgnoreCase(AppConfig.LOWBALANCE)) {
                                // UNAVAILABLE, CHARGING, LOWBALANCE and master-list rejections
                                // show a plain dialog with no issue report; the other refusals
                                // report.
                                Alert.alertOkButton(activity, null, String.format(context.getString(R.string.your_account_balance_low_make_sure_minimum_balance_of_n), AppConfig.currencySymbol() + Utils.currencyFormat(Double.valueOf(AppConfig.MINIMUM_BALANCE))));
                            }  else if (status.equalsIgnoreCase(AppConfig.STATION_DISCONNECTED)) {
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
        Log.d("WebSocketStart ResByt:", String.valueOf(bytes));

    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        Log.d("WebSocketStart ResClsg:", reason);
        webSocket.close(1000, null);

    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        Log.d("WebSocketStart ResClsd:", reason);
        Alert.hideConnectingProgress();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        Log.d("WebSocketStart ResFld:", String.valueOf(response));

        Alert.hideConnectingProgress();
        // Setting the flag keeps the timeout runnable from later overwriting this AVAILABLE status
        // with PLANNED.
        onMessageReceived = true;
        AutoRefresh.sendPortStatus(stationRefNo, connectorId, AppConfig.AVAILABLE);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread since onFailure runs on OkHttp's thread.
                Alert.alertOkButton(activity, null, context.getString(R.string.connection_failure));
            }
        });
    }
}
