/*
 * Shows one charging port of a station to a guest user and runs its start or stop action. onCreate
 * reads the station, the port and the port index from JSON intent extras. It then binds the views,
 * fetches fresh port data from the server and registers a receiver for in-app broadcasts. setData
 * redraws the screen from the current port and calls actionButton to set the button's look. The
 * port field is shared state that the server fetch and the broadcasts replace, and onResume starts
 * a repeating background refresh that onPause stops.
 */
package com.nortetix;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.ChargerIssueRequest;
import com.nortetix.API.OCPPActiveTransactionResponse;
import com.nortetix.Class.Guest;
import com.nortetix.Class.Station;
import com.nortetix.Class.StationShort;
import com.nortetix.Task.WebSocketStop;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.AutoRefresh;
import com.nortetix.Utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.nortetix.Utils.AppConfig.*;

public class GuestPortActivity extends AppCompatActivity {

    /**
     * Index of this port within the station, used for the connector label and to pick this port
     * out of the list the server returns.
     */
    private int position;
    private StationShort stationShort;
    /**
     * Current port state; server fetches and PORT_UPDATE broadcasts replace it whole,
     * PORT_STATUS_UPDATE changes only its status, and every change is redrawn through setData.
     */
    private Station.Port port;

    private TextView textViewPortId, textViewLevel, textViewPortType, textViewPortStatus, textViewPowerKWh, textViewPowerType, textViewPricingCurrency, textViewPricingPrice, textViewPricingTransactionFee;
    private ImageView imageViewPortType;
    private Button buttonAction;

    private ApiInterface apiService;
    /**
     * Executor for the periodic refresh; a new one is made on every onResume and shut down in
     * onPause.
     */
    private ScheduledExecutorService worker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_port);
        // Extras arrive as Gson JSON strings; missing extras or bad JSON leave the screen through
        // onBackPressed without setting it up.
        try {
            position = getIntent().getExtras().getInt("position");
            stationShort = new Gson().fromJson(getIntent().getExtras().getString("stationShort"), StationShort.class);
            port = new Gson().fromJson(getIntent().getExtras().getString("port"), Station.Port.class);
        } catch (Exception e) {
            onBackPressed();
            return;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setTitle(stationShort.referNo);

        textViewPortId = findViewById(R.id.textViewPortId);
        textViewLevel = findViewById(R.id.textViewLevel);
        textViewPortType = findViewById(R.id.textViewPortType);
        textViewPortStatus = findViewById(R.id.textViewPortStatus);
        imageViewPortType = findViewById(R.id.imageViewPortType);
        textViewPowerKWh = findViewById(R.id.textViewPowerKWh);
        textViewPowerType = findViewById(R.id.textViewPowerType);
        textViewPricingCurrency = findViewById(R.id.textViewPricingCurrency);
        textViewPricingPrice = findViewById(R.id.textViewPricingPrice);
        textViewPricingTransactionFee = findViewById(R.id.textViewPricingTransactionFee);
        buttonAction = findViewById(R.id.buttonAction);

        // Retrofit service used by ocppActiveTransaction.
        apiService = ApiClient.getClient().create(ApiInterface.class);

        buttonAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start statuses open GuestFormActivity with the same three extras, re-encoded as
                // JSON so the form gets the latest port state; a charging port instead asks for
                // confirmation before stopping.
                if (port.status.equalsIgnoreCase(AVAILABLE) || port.status.equalsIgnoreCase(PREPARING) || port.status.equalsIgnoreCase(PLANNED)) {
                    Intent i = new Intent(getBaseContext(), GuestFormActivity.class);
                    i.putExtra("stationShort", new Gson().toJson(stationShort));
                    i.putExtra("port", new Gson().toJson(port));
                    i.putExtra("position", position);
                    startActivity(i);
                } else if (port.status.equalsIgnoreCase(CHARGING)) {
                    new AlertDialog.Builder(GuestPortActivity.this, R.style.AlertDialogStyle)
                            .setCancelable(false)
                            .setMessage(getString(R.string.stop_charging_info))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    //stop charging code start from here
                                    ChargerIssueRequest chargerIssueRequest = new ChargerIssueRequest(GuestPortActivity.this,
                                            position, stationShort, port, "Stop Charging", true);
                                    // The confirmed stop runs through WebSocketStop with this
                                    // station, the port id and the guest's mobile, and carries a
                                    // ChargerIssueRequest built for the same port.
                                    new WebSocketStop(GuestPortActivity.this, stationShort.stationId, stationShort.referNo, port.id, 0, Guest.mobile, chargerIssueRequest, true).start();
                                }
                            })
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining redraws the screen from the current port.
                                    setData(GuestPortActivity.this);
                                }
                            }).show();
                }

            }
        });
        // Drawing from the extras first fills the screen before the server reply, which then
        // redraws it. The receiver is registered as not exported, so it gets only broadcasts from
        // this app whose action is this class name.
        setData(this);
        ocppActiveTransaction(this);
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(GuestPortActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.port, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.nav_refresh:
                // Refresh needs a device token: with an empty token the screen closes, otherwise
                // the port data is fetched again.
                if (DEVICE_TOKEN.length() == 0) {
                    finish();
                    break;
                } else {
                    ocppActiveTransaction(this);
                    break;
                }
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Always reports the item as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    // automatic refresh code start from here
    @Override
    protected void onResume() {
        super.onResume();
        // An empty device token, or a guest who is already charging, closes the screen each time
        // it comes back to the front.
        if (DEVICE_TOKEN.length() == 0) {
            finish();
        } else if (Guest.charging) {
            finish();
        } else {
            // Otherwise this screen becomes the current context, is redrawn, and a refresh chain
            // starts.
            AppConfig.CURRENT_CONTEXT = this;
            setData(this);
            final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            worker = executor;
            Runnable runnable = new Runnable() {
                public void run() {
                    // The task schedules its next run before doing its work, so it repeats every
                    // PORT_STATUS_AUTO_REFRESH_INTERVAL milliseconds until the executor is shut
                    // down and no longer accepts tasks. It schedules on this resume's own
                    // executor, so a run left over from before a pause never joins a later chain.
                    // The refresh call is skipped while referNo is null.
                    executor.schedule(this, PORT_STATUS_AUTO_REFRESH_INTERVAL, TimeUnit.MILLISECONDS);
                    if (stationShort.referNo != null) {
                        AutoRefresh.ocppActiveTransaction(stationShort.stationId, stationShort.referNo, 0, false);
                    }
                }
            };
            // The first run comes one interval after resuming, not at once.
            worker.schedule(runnable, PORT_STATUS_AUTO_REFRESH_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // worker stays null when onResume closed the screen on its first call without creating the
        // executor.
        if (worker != null) {
            worker.shutdown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A failure to unregister is ignored, so destroy never throws from here.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Fills every view from position, stationShort and port. A failure midway leaves the remaining
     * views as they were, but the button state and the charging check below still run.
     */
    private void setData(Context context) {
        try {
            textViewPortId.setText(Utils.connectorName(context, position));
            textViewLevel.setText(Utils.connectorLevel(context, stationShort.level));

            textViewPortType.setText(port.connectorName);
            imageViewPortType.setImageResource(Utils.connectorTypeResource(port.connectorType, stationShort.chagerType));
            imageViewPortType.setColorFilter(Utils.portTextColor(context, port.status));

            textViewPortStatus.setText(Utils.portStatus(context, port.status));
            textViewPortStatus.setBackground(Utils.statusBackground(context, port.status));

            textViewPowerKWh.setText(String.format(getString(R.string.max_s_kw), stationShort.capacity));
            // A null charger type is shown as DC; any value other than DC, case ignored, is shown
            // as AC.
            if (stationShort.chagerType != null) {
                if (stationShort.chagerType.equalsIgnoreCase("DC")) {
                    textViewPowerType.setText(getString(R.string.dc));
                } else {
                    textViewPowerType.setText(getString(R.string.ac));
                }
            } else {
                textViewPowerType.setText(getString(R.string.dc));
            }

            textViewPricingCurrency.setText(Utils.currencySymbol(stationShort.currencyCode, stationShort.currencySymbol));
            // Example: price 2.5 with unit kWh shows the currency symbol, the formatted price,
            // then /kWh. An empty unit drops the slash part, and a zero or negative price shows
            // the free string.
            if (port.portPrice > 0) {
                if (port.portPriceUnit.length() > 0) {
                    textViewPricingPrice.setText(Utils.currencySymbol(stationShort.currencyCode, stationShort.currencySymbol) + Utils.currencyFormat(port.portPrice) + "/" + port.portPriceUnit);
                } else {
                    textViewPricingPrice.setText(Utils.currencySymbol(stationShort.currencyCode, stationShort.currencySymbol) + Utils.currencyFormat(port.portPrice));
                }
            } else {
                textViewPricingPrice.setText(context.getString(R.string.free));
            }
            // The processing fee is the PAY_AS_YOU_GO_PROCESSING_FEE setting parsed as a double
            // and shown in the same currency.
            textViewPricingTransactionFee.setText(String.format(getString(R.string.plus_s_processing_fee), Utils.currencySymbol(stationShort.currencyCode, stationShort.currencySymbol) + Utils.currencyFormat(Double.valueOf(PAY_AS_YOU_GO_PROCESSING_FEE))));

            // A reservation id of 0 is stored as empty, so actionButton treats the port as having
            // no reservation.
            if (port.reservationId.equalsIgnoreCase("0")) {
                port.reservationId = "";
            }

        } catch (Exception e) {

        }
        actionButton();
        // While the port is charging, the charging session refresh is started again on each
        // redraw.
        if (port.status.equalsIgnoreCase(CHARGING)) {
            AutoRefresh.chargingSession(context, true, true);
        }
    }

    /**
     * Starts from a gray, disabled Start Charging button and enables it only for certain statuses.
     * Available, planned and preparing turn it green, unless a transaction is already flagged,
     * which shows Connecting instead. Reserved turns it green only when there is a reservation id.
     * Charging reads Stop Charging and turns red and enabled only when the active transaction also
     * reports charging. Removed and finishing read Stop Charging but stay disabled.
     */
    private void actionButton() {
        try {
            buttonAction.setBackgroundColor(ContextCompat.getColor(this, R.color.colorButtonDarkGray));
            buttonAction.setEnabled(false);
            buttonAction.setText(getString(R.string.start_charging));

            if (port.status.equalsIgnoreCase(AVAILABLE)) {
                buttonAction.setBackgroundColor(ContextCompat.getColor(this, R.color.colorButtonGreen));
                buttonAction.setEnabled(true);
                if (port.activeTransactionFlag) {
                    buttonAction.setBackgroundColor(ContextCompat.getColor(this, R.color.colorButtonDarkGray));
                    buttonAction.setEnabled(false);
                    buttonAction.setText(getString(R.string.connecting_));
                }
            } else if (port.status.equalsIgnoreCase(PLANNED) || port.status.equalsIgnoreCase(PREPARING)) {
                buttonAction.setBackgroundColor(ContextCompat.getColor(this, R.color.colorButtonGreen));
                buttonAction.setEnabled(true);
                if (port.activeTransactionFlag) {
                    buttonAction.setBackgroundColor(ContextCompat.getColor(this, R.color.colorButtonDarkGray));
                    buttonAction.setEnabled(false);
                    buttonAction.setText(getString(R.string.connecting_));
                }
            } else if (port.status.equalsIgnoreCase(RESERVED)) {
                if (port.reservationId.length() > 0) {
                    buttonAction.setBackgroundColor(ContextCompat.getColor(this, R.color.colorButtonGreen));
                    buttonAction.setEnabled(true);
                }
            } else if (port.status.equalsIgnoreCase(CHARGING)) {
                buttonAction.setText(getString(R.string.stop_charging));
                if (port.activeTransactionStatus.equalsIgnoreCase(CHARGING)) {
                    buttonAction.setBackgroundColor(ContextCompat.getColor(this, R.color.colorButtonRed));
                    buttonAction.setEnabled(true);
                }
            } else if (port.status.equalsIgnoreCase(REMOVED) || port.status.equalsIgnoreCase(FINISHING)) {
                buttonAction.setText(getString(R.string.stop_charging));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Handles in-app broadcasts for this screen. PORT_UPDATE for this station replaces the port
     * that has the same id from the JSON list. PORT_STATUS_UPDATE for this station and port
     * changes only its status. CHARGING_IN_PROGRESS, any other action, or any error closes the
     * screen.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(GuestPortActivity.class.getName())) {
                try {
                    if (intent.getExtras().getString("action").equalsIgnoreCase(PORT_UPDATE)) {
                        // port update code start from here
                        if (intent.getExtras().getString("referNo").equalsIgnoreCase(stationShort.referNo)) {
                            Type type = new TypeToken<ArrayList<Station.Port>>() {
                            }.getType();
                            ArrayList<Station.Port> ocppPortlist = new Gson().fromJson(intent.getExtras().getString("ports"), type);
                            // Ports are matched by id, not by list position; a list without this
                            // id leaves the screen unchanged.
                            for (int i = 0; i < ocppPortlist.size(); i++) {
                                if (ocppPortlist.get(i).id == port.id) {
                                    port = ocppPortlist.get(i);
                                    setData(GuestPortActivity.this);
                                    break;
                                }
                            }
                        }
                    } else if (intent.getExtras().getString("action").equalsIgnoreCase(PORT_STATUS_UPDATE)) {
                        // port status update code start from here
                        if (intent.getExtras().getString("referNo").equalsIgnoreCase(stationShort.referNo)) {
                            if (intent.getExtras().getInt("portId") == port.id) {
                                port.status = intent.getExtras().getString("status");
                                setData(GuestPortActivity.this);
                            }
                        }
                    } else if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.CHARGING_IN_PROGRESS)) {
                        finish();
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    finish();
                }
            }
        }
    };

    /**
     * Fetches the station's live port list for the guest, using the device token, ORG_ID and a
     * timestamp. The call is queued asynchronously, and both callbacks hide the progress shown
     * here. When offline, only a snackbar is shown.
     */
    private void ocppActiveTransaction(Context context) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);
            Call<OCPPActiveTransactionResponse> call = apiService.guestOcppActiveTransaction(stationShort.stationId, DEVICE_TOKEN, ORG_ID, AppConfig.timestamp());
            call.enqueue(new Callback<OCPPActiveTransactionResponse>() {
                @Override
                public void onResponse(Call<OCPPActiveTransactionResponse> call, Response<OCPPActiveTransactionResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // Only an HTTP success whose body status is 200 updates the port; any
                        // other body status, or an HTTP error, shows an alert.
                        if (response.body().getStatus() == 200) {
                            ArrayList<Station.Port> ocppPortlist = new ArrayList<>();
                            ArrayList<OCPPActiveTransactionResponse.Data.Port> ports = response.body().getData().getPorts();
                            Log.d("ocppActiveTransaction", new Gson().toJson(ports));
                            for (int i = 0; i < ports.size(); i++) {
                                // Each server port is mapped into a Station.Port; a missing
                                // display name falls back to J1772 and a missing reservation id to
                                // empty, and a missing connector or active transaction keeps the
                                // Station.Port defaults.
                                port = new Station.Port();
                                port.id = ports.get(i).getId();
                                if (ports.get(i).getConnector() != null) {
                                    port.connectorType = ports.get(i).getConnector().getName();
                                    port.connectorName = ports.get(i).getConnector().getDisplayName() == null ? "J1772" : ports.get(i).getConnector().getDisplayName();
                                }
                                port.portPrice = ports.get(i).getPortPrice();
                                port.portPriceUnit = ports.get(i).getPortPriceUnit();
                                port.status = ports.get(i).getStatus().getStatus();
                                if (ports.get(i).getActiveTransaction() != null) {
                                    port.activeTransactionStatus = ports.get(i).getActiveTransaction().getStatus();
                                    port.activeTransactionFlag = ports.get(i).getActiveTransaction().getFlag();
                                }
                                port.reservationId = ports.get(i).getReservationId() == null ? "" : ports.get(i).getReservationId();
                                ocppPortlist.add(port);
                            }
                            if (ocppPortlist.size() > 0) {
                                // position must index the server's port order. The chosen port is
                                // redrawn, and the whole list is broadcast as PORT_UPDATE to the
                                // action named after GuestStationInfoActivity, keyed by referNo.
                                port = ocppPortlist.get(position);
                                setData(context);
                                Intent intent = new Intent(GuestStationInfoActivity.class.getName());
                                intent.putExtra("action", AppConfig.PORT_UPDATE);
                                intent.putExtra("referNo", stationShort.referNo);
                                intent.putExtra("ports", new Gson().toJson(ocppPortlist));
                                sendBroadcast(intent);
                            }
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<OCPPActiveTransactionResponse> call, Throwable t) {
                    Alert.hideProgress();
                    Alert.snackbarOk(imageViewPortType, getString(R.string.server_failed));
                }
            });
        } else {
            Alert.snackbarOk(imageViewPortType, getString(R.string.no_internet_connection));
        }
    }
}
