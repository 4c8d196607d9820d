/*
 * Runs three kinds of Retrofit refresh requests (account balance, a station's port states, the
 * current charging session) and passes their results to open screens as broadcasts. Each kind has
 * a static flag: it is cleared when a request is enqueued and set back in both callbacks, so calls
 * made in between return without a request. Every broadcast Intent uses the receiving activity's
 * fully qualified class name as its action, with an "action" extra naming the update. Port data
 * travels as a Gson JSON string of Station.Port objects. The port methods send through
 * AppConfig.CURRENT_CONTEXT; the balance and session methods use the Context they are given.
 */
package com.nortetix.Utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nortetix.API.AccountBalanceResponse;
import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.ChargingSessionResponse;
import com.nortetix.API.OCPPActiveTransactionResponse;
import com.nortetix.AccountActivity;
import com.nortetix.ChargingSessionActivity;
import com.nortetix.Class.Guest;
import com.nortetix.Class.Station;
import com.nortetix.Class.User;
import com.nortetix.GuestActivity;
import com.nortetix.GuestChargingSessionActivity;
import com.nortetix.GuestFormActivity;
import com.nortetix.GuestPortActivity;
import com.nortetix.GuestStationInfoActivity;
import com.nortetix.MainActivity;
import com.nortetix.NearMeActivity;
import com.nortetix.PortActivity;
import com.nortetix.R;
import com.nortetix.StationInfoActivity;
import com.nortetix.WalletActivity;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AutoRefresh {
    /**
     * All three flags are static and shared by every caller, and each callback sets its flag back
     * to true, so a failed call does not leave later refreshes blocked.
     */
    public static Boolean canHitAccountBalance = true;//blocks a new request while one is in flight
    public static Boolean canHitOCPPActiveTransaction = true;//blocks a new request while one is in flight
    public static Boolean canHitChargingSession = true;//blocks a new request while one is in flight

    /**
     * Skips the request when offline or while a balance call is pending. Only an HTTP success
     * whose body status is 200 updates User.accountBalance and triggers the screen broadcasts.
     */
    public static void accountBalance(Context context) {
        if (Utils.isOnline(context) && canHitAccountBalance) {
            canHitAccountBalance = false;
            // Authenticated client; the request carries User.userId and a fresh
            // AppConfig.timestamp().
            Call<AccountBalanceResponse> call = ApiClient.getAuthClient().create(ApiInterface.class).accountBalance(User.userId, AppConfig.timestamp());
            call.enqueue(new Callback<AccountBalanceResponse>() {
                @Override
                public void onResponse(Call<AccountBalanceResponse> call, Response<AccountBalanceResponse> response) {
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        if (response.body().getStatus() == 200) {
                            // A missing user object in the body is swallowed here, leaving the old
                            // User.accountBalance in place, but the three broadcasts below still
                            // go out.
                            try {
                                User.accountBalance = response.body().getUser().getAccountBalance();
                            } catch (Exception e) {
                            }
                            // MainActivity and WalletActivity get the USER_INFO action extra;
                            // AccountActivity gets a bare Intent with no extra.
                            context.sendBroadcast(new Intent(MainActivity.class.getName()).putExtra("action", AppConfig.USER_INFO));
                            context.sendBroadcast(new Intent(AccountActivity.class.getName()));
                            context.sendBroadcast(new Intent(WalletActivity.class.getName()).putExtra("action", AppConfig.USER_INFO));
                        }
                    }

                    // Set back on every response, including non-200 statuses, so the next refresh
                    // is allowed.
                    canHitAccountBalance = true;
                }

                @Override
                public void onFailure(Call<AccountBalanceResponse> call, Throwable t) {
                    canHitAccountBalance = true;
                }
            });
        }
    }

    /**
     * Sends the same MainActivity and AccountActivity broadcasts as a balance refresh, with no
     * network request and no change to User.
     */
    public static void profileUpdate(Context context) {
        context.sendBroadcast(new Intent(MainActivity.class.getName()).putExtra("action", AppConfig.USER_INFO));
        context.sendBroadcast(new Intent(AccountActivity.class.getName()));
    }

    /**
     * Works only through AppConfig.CURRENT_CONTEXT and does nothing when it is null. A userId of 0
     * selects the guest endpoint. When showProgress is true, the progress dialog shown here is
     * hidden in whichever callback runs.
     */
    public static void ocppActiveTransaction(int stationId, String stationReferNo, int userId, Boolean showProgress) {
        if (AppConfig.CURRENT_CONTEXT != null) {
            if (Utils.isOnline(AppConfig.CURRENT_CONTEXT) && canHitOCPPActiveTransaction) {
                if (showProgress) {
                    Alert.showProgress(AppConfig.CURRENT_CONTEXT);
                }

                canHitOCPPActiveTransaction = false;

                // The member call is always built first and replaced by the guest call when userId
                // is 0; only the final value of call is enqueued.
                Call<OCPPActiveTransactionResponse> call = ApiClient.getAuthClient().create(ApiInterface.class).ocppActiveTransaction(stationId, userId, AppConfig.ORG_ID, AppConfig.timestamp());

                if (userId == 0) {
                    // Guest requests use the plain client and identify the device by
                    // AppConfig.DEVICE_TOKEN instead of a user id.
                    call = ApiClient.getClient().create(ApiInterface.class).guestOcppActiveTransaction(stationId, AppConfig.DEVICE_TOKEN, AppConfig.ORG_ID, AppConfig.timestamp());
                }

                call.enqueue(new Callback<OCPPActiveTransactionResponse>() {
                    @Override
                    public void onResponse(Call<OCPPActiveTransactionResponse> call, Response<OCPPActiveTransactionResponse> response) {
                        // Hidden before the body is inspected, so the dialog goes away even when
                        // the HTTP or body status is not 200.
                        if (showProgress) {
                            Alert.hideProgress();
                        }
                        if (response.isSuccessful()) {
                            Utils.printResponseTime(response);
                            if (response.body().getStatus() == 200) {
                                // Each response port is copied into a Station.Port so that screens
                                // receive one common port model.
                                ArrayList<Station.Port> newPorts = new ArrayList<>();
                                ArrayList<OCPPActiveTransactionResponse.Data.Port> ports = response.body().getData().getPorts();
                                Log.d("ocppActiveTransaction", new Gson().toJson(ports));
                                for (int i = 0; i < ports.size(); i++) {

                                    Station.Port port = new Station.Port();
                                    port.id = ports.get(i).getId();
                                    // a missing connector or active transaction keeps the Station.Port defaults
                                    if (ports.get(i).getConnector() != null) {
                                        port.connectorType = ports.get(i).getConnector().getName();
                                        // A connector whose display name is null is labelled
                                        // "J1772".
                                        port.connectorName = ports.get(i).getConnector().getDisplayName() == null ? "J1772" : ports.get(i).getConnector().getDisplayName();
                                    }
                                    port.portPrice = ports.get(i).getPortPrice();
                                    port.portPriceUnit = ports.get(i).getPortPriceUnit();
                                    // The port status is read from a nested status object, so a
                                    // port with no status object throws here and the list is not
                                    // sent.
                                    port.status = ports.get(i).getStatus().getStatus();
                                    if (ports.get(i).getActiveTransaction() != null) {
                                        port.activeTransactionStatus = ports.get(i).getActiveTransaction().getStatus();
                                        port.activeTransactionFlag = ports.get(i).getActiveTransaction().getFlag();
                                    }
                                    // A null reservation id becomes "", so receivers never get
                                    // null in that field.
                                    port.reservationId = ports.get(i).getReservationId() == null ? "" : ports.get(i).getReservationId();
                                    newPorts.add(port);

                                }
                                // An empty port list sends nothing. Otherwise six screens each get
                                // the same list, re-serialized for each Intent and tagged with
                                // stationReferNo.
                                if (newPorts.size() > 0) {
                                    try {

                                        AppConfig.CURRENT_CONTEXT.sendBroadcast(new Intent(StationInfoActivity.class.getName()).putExtra("action", AppConfig.PORT_UPDATE).putExtra("referNo", stationReferNo).putExtra("ports", new Gson().toJson(newPorts)));


                                        AppConfig.CURRENT_CONTEXT.sendBroadcast(new Intent(PortActivity.class.getName()).putExtra("action", AppConfig.PORT_UPDATE).putExtra("referNo", stationReferNo).putExtra("ports", new Gson().toJson(newPorts)));

                                        AppConfig.CURRENT_CONTEXT.sendBroadcast(new Intent(ChargingSessionActivity.class.getName()).putExtra("action", AppConfig.PORT_UPDATE).putExtra("referNo", stationReferNo).putExtra("ports", new Gson().toJson(newPorts)));

                                        AppConfig.CURRENT_CONTEXT.sendBroadcast(new Intent(NearMeActivity.class.getName()).putExtra("action", AppConfig.PORT_UPDATE).putExtra("referNo", stationReferNo).putExtra("ports", new Gson().toJson(newPorts)));

                                        AppConfig.CURRENT_CONTEXT.sendBroadcast(new Intent(GuestStationInfoActivity.class.getName()).putExtra("action", AppConfig.PORT_UPDATE).putExtra("referNo", stationReferNo).putExtra("ports", new Gson().toJson(newPorts)));

                                        AppConfig.CURRENT_CONTEXT.sendBroadcast(new Intent(GuestPortActivity.class.getName()).putExtra("action", AppConfig.PORT_UPDATE).putExtra("referNo", stationReferNo).putExtra("ports", new Gson().toJson(newPorts)));
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }

                        // Reached after any response, whatever its status, so polling can
                        // continue.
                        canHitOCPPActiveTransaction = true;
                    }

                    @Override
                    public void onFailure(Call<OCPPActiveTransactionResponse> call, Throwable t) {
                        if (showProgress) {
                            Alert.hideProgress();
                        }
                        canHitOCPPActiveTransaction = true;

                    }
                });
            }
        }
    }

    /**
     * Pushes a single port's status to open screens without a network call. The receivers differ
     * from the port-list update: NearMeActivity is not included, and GuestChargingSessionActivity
     * and GuestFormActivity are. If CURRENT_CONTEXT is null, the exception is caught and nothing
     * is sent.
     */
    public static void sendPortStatus(String referNo, int portId, String status) {
        try {
            AppConfig.CURRENT_CONTEXT.sendBroadcast(new Intent(StationInfoActivity.class.getName()).putExtra("action", AppConfig.PORT_STATUS_UPDATE).putExtra("referNo", referNo).putExtra("portId", portId).putExtra("status", status));

            AppConfig.CURRENT_CONTEXT.sendBroadcast(new Intent(PortActivity.class.getName()).putExtra("action", AppConfig.PORT_STATUS_UPDATE).putExtra("referNo", referNo).putExtra("portId", portId).putExtra("status", status));
            AppConfig.CURRENT_CONTEXT.sendBroadcast(new Intent(ChargingSessionActivity.class.getName()).putExtra("action", AppConfig.PORT_STATUS_UPDATE).putExtra("referNo", referNo).putExtra("portId", portId).putExtra("status", status));

            AppConfig.CURRENT_CONTEXT.sendBroadcast(new Intent(GuestStationInfoActivity.class.getName()).putExtra("action", AppConfig.PORT_STATUS_UPDATE).putExtra("referNo", referNo).putExtra("portId", portId).putExtra("status", status));

            AppConfig.CURRENT_CONTEXT.sendBroadcast(new Intent(GuestPortActivity.class.getName()).putExtra("action", AppConfig.PORT_STATUS_UPDATE).putExtra("referNo", referNo).putExtra("portId", portId).putExtra("status", status));
            AppConfig.CURRENT_CONTEXT.sendBroadcast(new Intent(GuestChargingSessionActivity.class.getName()).putExtra("action", AppConfig.PORT_STATUS_UPDATE).putExtra("referNo", referNo).putExtra("portId", portId).putExtra("status", status));

            AppConfig.CURRENT_CONTEXT.sendBroadcast(new Intent(GuestFormActivity.class.getName()).putExtra("action", AppConfig.PORT_STATUS_UPDATE).putExtra("referNo", referNo).putExtra("portId", portId).putExtra("status", status));
        } catch (Exception e) {
        }
    }

    /**
     * Asks whether a charging session is running, for a member or, when isGuest is true, for this
     * device. The background flag suppresses both the guest progress dialog and the guest offline
     * alert. Member calls never show either.
     */
    public static void chargingSession(Context context, boolean isGuest, boolean background) {
        if (Utils.isOnline(context) && canHitChargingSession) {
            canHitChargingSession = false;
            // Built for every call, guest or not, so User.userId and User.address.mobile are read
            // before the guest branch below replaces the call.
            Call<ChargingSessionResponse> call = ApiClient.getAuthClient().create(ApiInterface.class).chargingSession(User.userId, User.address.mobile, AppConfig.timestamp());
            if (isGuest) {
                // Cleared before the request, so Guest.charging stays false after a failure, a
                // non-200 reply or an empty session id, and becomes true only at the success
                // branch below.
                Guest.charging = false;
                if (!background) {
                    Alert.showProgress(context);
                }
                call = ApiClient.getClient().create(ApiInterface.class).guestChargingSession(AppConfig.DEVICE_TOKEN, AppConfig.timestamp());
            }

            call.enqueue(new Callback<ChargingSessionResponse>() {
                @Override
                public void onResponse(Call<ChargingSessionResponse> call, Response<ChargingSessionResponse> response) {
                    if (isGuest && !background) {
                        Alert.hideProgress();
                    }
                    Utils.printResponseTime(response);
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        if (response.body().getStatus() == 200) {
                            try {
                                Log.d("chargingSession", new Gson().toJson(response.body().getData()));
                                // A non-empty session id means a session exists. For example, a
                                // guest reply with session id "abc" sets Guest.charging and
                                // notifies three guest screens; a member reply with "" sends
                                // Notifications.CHARGING_SESSION to MainActivity; a guest reply
                                // with "" sends nothing. A null id throws and is swallowed.
                                if (response.body().getData().getSessionId().length() > 0) {
                                    if (isGuest) {
                                        Guest.charging = true;
                                        context.sendBroadcast(new Intent(GuestPortActivity.class.getName()).putExtra("action", AppConfig.CHARGING_IN_PROGRESS));
                                        context.sendBroadcast(new Intent(GuestStationInfoActivity.class.getName()).putExtra("action", AppConfig.CHARGING_IN_PROGRESS));

                                        context.sendBroadcast(new Intent(GuestActivity.class.getName()).putExtra("action", AppConfig.CHARGING_IN_PROGRESS));
                                    } else {
                                        context.sendBroadcast(new Intent(MainActivity.class.getName()).putExtra("action", AppConfig.CHARGING_IN_PROGRESS));
                                    }
                                } else if (!isGuest) {
                                    context.sendBroadcast(new Intent(MainActivity.class.getName()).putExtra("action", Notifications.CHARGING_SESSION));
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                    // Set back after any response, as in the other refreshers.
                    canHitChargingSession = true;
                }

                @Override
                public void onFailure(Call<ChargingSessionResponse> call, Throwable t) {
                    canHitChargingSession = true;
                    if (isGuest && !background) {
                        Alert.hideProgress();
                    }
                }
            });
        } else {
            // This branch runs when offline and also when a session request is still pending,
            // because both conditions share the if. A foreground guest call shows the no-internet
            // alert in either case.
            if (isGuest && !background) {
                Alert.alertOkButton(context, null, context.getString(R.string.no_internet_connection));
            }
        }
    }
}
