/*
 * Shows one charging port of a station and lets the signed-in user start or stop charging, reserve
 * the port, or cancel a reservation. The port, its station summary and its index arrive as intent
 * extras, the first two as JSON. setData draws them, and actionButton then picks the main button's
 * label and enabled state from the port status. Fresh port data comes in three ways: an
 * authenticated REST call made on create and from the refresh menu item, a background poll that
 * runs between onResume and onPause, and broadcasts addressed to this class's name. The REST
 * result replaces the shared port field and is rebroadcast as JSON to three other screens, while
 * start, stop, reserve and cancel are handed to WebSocket task objects.
 */
package com.nortetix;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.nortetix.Class.Station;
import com.nortetix.Class.StationShort;
import com.nortetix.Class.User;
import com.nortetix.Task.WebSocketCancelReservation;
import com.nortetix.Task.WebSocketReservation;
import com.nortetix.Task.WebSocketStart;
import com.nortetix.Task.WebSocketStop;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.AutoRefresh;
import com.nortetix.Utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class is used to get all information about selected Port of selected charger.
 */
public class PortActivity extends AppCompatActivity {
    private TextView textViewPortId;
    private TextView textViewLevel;
    private TextView textViewPortType;
    private TextView textViewPortStatus;
    private ImageView imageViewPortType;
    private TextView textViewPowerKWh;
    private TextView textViewPowerType;
    private TextView textViewPricingCurrency;
    private TextView textViewPricingPrice;
    private TextView textViewPricingTransactionFee;
    private Button buttonReportIssue;
    private Button buttonReserveAction;
    private Button buttonAction;
    /**
     * Scheduler for the periodic status poll; a new one is created on every onResume and shut down
     * in onPause.
     */
    private ScheduledExecutorService worker;
    /**
     * Index of this port within the station's port list. It names the connector and picks the
     * matching entry out of the REST result.
     */
    private int position;
    private ApiInterface apiService;
    /**
     * Current port state, read by every click handler. It is replaced by the REST result and by
     * PORT_UPDATE broadcasts, and its status is overwritten by PORT_STATUS_UPDATE broadcasts.
     */
    private Station.Port port;
    private StationShort stationShort;
    /**
     * Local end time of a new reservation, one hour after the reserve dialog opened, in
     * AppConfig.DATE_FORMAT_LOCAL; written by reservationPopup and read by its Continue button.
     */
    private String reservationEndDateTime;


    /**
     * On create of this activity we will initialize and show all information about selected port.
     * @param savedInstanceState used to save and get previous data of hierarchy of views
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_port);
        try {
            // A missing extras bundle or malformed JSON lands in the catch, which leaves the
            // screen through onBackPressed without setting it up.
            position = getIntent().getExtras().getInt("position");
            stationShort = new Gson().fromJson(getIntent().getExtras().getString("stationShort"),StationShort.class);
            port = new Gson().fromJson(getIntent().getExtras().getString("port"),Station.Port.class);
        } catch (Exception e) {
            onBackPressed();
            return;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // The action bar title is the station's referNo, the same key that broadcasts are matched
        // against.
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
        buttonReportIssue = findViewById(R.id.buttonReportIssue);
        buttonReserveAction = findViewById(R.id.buttonReserveAction);
        buttonAction = findViewById(R.id.buttonAction);

        // One authenticated Retrofit service is built here and reused by every REST call from this
        // screen.
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        buttonReportIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), ContactActivity.class));
            }
        });
        // Hidden until setData decides the station and port allow reservations.
        buttonReserveAction.setVisibility(View.GONE);
        buttonReserveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty reservationId means no reservation is held, so the tap offers a new
                // one; otherwise it asks to cancel. setData turns a server value of "0" into "" so
                // that "0" also counts as none.
                if (port.reservationId.length() == 0) {
                    reservationPopup();
                } else {
                    alertCancelReservation(PortActivity.this);
                }
            }
        });
        buttonAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label passed here travels with the start request; the stop path builds its
                // own request labelled "Stop Charging".
                ChargerIssueRequest chargerIssueRequest = new ChargerIssueRequest(PortActivity.this,position,stationShort,port,"Start Charging", false);
                // Available, Preparing and Planned ports start at once, and a Reserved port starts
                // only while a reservation id is held. Charging asks for confirmation before
                // stopping, and any other status does nothing, matching actionButton, which leaves
                // the button disabled for those states.
                if (port.status.equalsIgnoreCase(AppConfig.AVAILABLE) || port.status.equalsIgnoreCase(AppConfig.PREPARING) || port.status.equalsIgnoreCase(AppConfig.PLANNED)) {
                    new WebSocketStart(PortActivity.this, stationShort.stationId,stationShort.referNo, port.id, User.userId, User.address.mobile, chargerIssueRequest, false).start();
                } else if (port.status.equalsIgnoreCase(AppConfig.RESERVED) && port.reservationId.length() > 0) {
                    new WebSocketStart(PortActivity.this, stationShort.stationId,stationShort.referNo, port.id, User.userId, User.address.mobile, chargerIssueRequest, false).start();
                } else if (port.status.equalsIgnoreCase(AppConfig.CHARGING)) {
                    new AlertDialog.Builder(PortActivity.this,R.style.AlertDialogStyle)
                            .setCancelable(false)
                            .setMessage(getString(R.string.stop_charging_info))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The dialog is closed before the stop task starts, so a
                                    // second tap cannot reach it.
                                    dialog.cancel();
                                    ChargerIssueRequest chargerIssueRequest = new ChargerIssueRequest(PortActivity.this,position,stationShort, port,"Stop Charging", false);
                                    new WebSocketStop(PortActivity.this, stationShort.stationId,stationShort.referNo, port.id, User.userId, User.address.mobile, chargerIssueRequest, false).start();
                                }
                            })
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Choosing No redraws the screen from the current port,
                                    // restoring the button state.
                                    setData(PortActivity.this);
                                }
                            })
                            .show();
                }
            }
        });

        // The intent data is drawn first so the screen is filled while the REST fetch is in
        // flight; the fetch then replaces it.
        setData(this);
        ocppActiveTransaction(this);

        // Only broadcasts whose action equals this class's name reach the receiver, and
        // RECEIVER_NOT_EXPORTED limits them to this app; onDestroy unregisters it.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(PortActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * Here we get Refresh option
     * @param menu xml file of menu
     * @return whether the menu is shown
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the port menu, which holds the refresh item handled below.
        getMenuInflater().inflate(R.menu.port, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * On selection any options.
     * @param item is parent of all options
     * @return boolean action performed success
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The method returns true for every item, including ones it does not handle.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.nav_refresh:
                // An expired session closes the screen instead of calling the API.
                if (!User.session()) {
                    finish();
                } else {
                    ocppActiveTransaction(this);
                }
                break;
            default:
        }
        return true;
    }

    /**
     * override on back pressed to finish this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishing after the default back handling makes sure this screen is removed from the
        // back stack.
        finish();
    }

    /**
     * Override on resume to update UI including connector status periodically
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Without a session, no poll is started and the screen closes.
        if (!User.session()) {
            finish();
        } else {
            // Records this activity in AppConfig.CURRENT_CONTEXT while it is in the foreground.
            AppConfig.CURRENT_CONTEXT = this;
            // A fresh executor is needed because onPause shut the previous one down, and a
            // shut-down executor rejects new tasks.
            final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            worker = executor;
            Runnable task = new Runnable() {
                public void run() {
                    // The task reschedules itself before refreshing, so the poll repeats every
                    // PORT_STATUS_AUTO_REFRESH_INTERVAL milliseconds even if the refresh throws.
                    // It reschedules on this resume's own executor: once that is shut down, this
                    // schedule call is rejected and the chain ends, never joining a later chain.
                    executor.schedule(this, AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL, TimeUnit.MILLISECONDS);
                    if (stationShort.referNo != null) {
                        // Runs on the worker thread, not the UI thread, and touches no views here.
                        AutoRefresh.ocppActiveTransaction(stationShort.stationId, stationShort.referNo, User.userId, false);
                    }
                }
            };
            // The first poll waits a full interval, since onCreate or the previous visit has just
            // loaded data.
            worker.schedule(task, AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Override on pause to free some resources taken while using this activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (worker != null) {
            // Shutdown stops new scheduling; a delayed run already queued still fires once, but
            // its schedule call is rejected before it refreshes.
            worker.shutdown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The exception thrown when the receiver is not registered is ignored.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * This method verifies actions needs to perform on particular Port.
     */
    private void setData(Context context) {
        try {
            // The connector name comes from the port's position, not from the port data.
            textViewPortId.setText(Utils.connectorName(context, position));
            textViewLevel.setText(Utils.connectorLevel(context,stationShort.level));
            textViewPortType.setText(port.connectorName);
            // The icon depends on both the connector type and the station's charger type, and is
            // tinted with the status colour.
            imageViewPortType.setImageResource(Utils.connectorTypeResource(port.connectorType,stationShort.chagerType));
            imageViewPortType.setColorFilter(Utils.portTextColor(context,port.status));
            textViewPortStatus.setText(Utils.portStatus(context,port.status));
            textViewPortStatus.setBackground(Utils.statusBackground(context,port.status));
            textViewPowerKWh.setText(String.format(getString(R.string.max_s_kw), stationShort.capacity));
            // A null charger type shows DC, and any value other than "DC" (ignoring case) shows
            // AC.
            if (stationShort.chagerType != null) {
                if (stationShort.chagerType.equalsIgnoreCase("DC")) {
                    textViewPowerType.setText(getString(R.string.dc));
                } else {
                    textViewPowerType.setText(getString(R.string.ac));
                }
            } else {
                textViewPowerType.setText(getString(R.string.dc));
            }
            textViewPricingCurrency.setText(Utils.currencySymbol(stationShort.currencyCode,stationShort.currencySymbol));
            // A positive price shows symbol plus formatted price, with "/" and the unit appended
            // when a unit is set; for unit "kWh" the text ends in "/kWh". A zero or negative price
            // shows Free, and the fee line shows a formatted 0.0 whatever the station's
            // transactionFee is.
            if (port.portPrice > 0) {
                if (port.portPriceUnit.length() > 0) {
                    textViewPricingPrice.setText(Utils.currencySymbol(stationShort.currencyCode,stationShort.currencySymbol) + Utils.currencyFormat(port.portPrice) + '/' + (port.portPriceUnit));
                } else {
                    textViewPricingPrice.setText(Utils.currencySymbol(stationShort.currencyCode,stationShort.currencySymbol) + Utils.currencyFormat(port.portPrice));
                }
                textViewPricingTransactionFee.setText(String.format(getString(R.string.plus_s_fee), Utils.currencySymbol(stationShort.currencyCode, stationShort.currencySymbol) + Utils.currencyFormat(stationShort.transactionFee)));
            } else {
                textViewPricingPrice.setText(context.getString(R.string.free));
                textViewPricingTransactionFee.setText(String.format(getString(R.string.plus_s_fee), Utils.currencySymbol(stationShort.currencyCode, stationShort.currencySymbol) + Utils.currencyFormat(0.0)));
            }
            // Normalising "0" to "" lets every later check use length() > 0 to mean a reservation
            // is held.
            if (port.reservationId.equalsIgnoreCase("0")) {
                port.reservationId = "";
            }
            // setting reservation visibility.
            buttonReserveAction.setVisibility(View.GONE);
            // Reservation controls appear only for stations with the reservation flag and
            // stationType "json". An Available port with no active transaction offers Reserve Now,
            // and a Reserved port always shows Cancel, but it is enabled only when a reservation
            // id is present. Any other status leaves the button hidden.
            if (stationShort.reservation && stationShort.stationType.equalsIgnoreCase("json")) {
                if (port.status.equalsIgnoreCase(AppConfig.AVAILABLE)) {
                    if (!port.activeTransactionFlag) {
                        buttonReserveAction.setVisibility(View.VISIBLE);
                        buttonReserveAction.setEnabled(true);
                        buttonReserveAction.setText(getString(R.string.reserve_now));
                        buttonReserveAction.setTextColor(ContextCompat.getColor(context, R.color.colorReserved));
                        buttonReserveAction.setBackgroundResource(R.drawable.button_white_small_with_reserve_border);
                    }
                } else if (port.status.equalsIgnoreCase(AppConfig.RESERVED)) {
                    buttonReserveAction.setVisibility(View.VISIBLE);
                    buttonReserveAction.setText(getString(R.string.cancel_reservation));
                    if (port.reservationId.length() > 0) {
                        buttonReserveAction.setEnabled(true);
                        buttonReserveAction.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                        buttonReserveAction.setBackgroundResource(R.drawable.button_white_small_with_red_border);
                    } else {
                        buttonReserveAction.setEnabled(false);
                        buttonReserveAction.setTextColor(ContextCompat.getColor(context, R.color.colorGray));
                        buttonReserveAction.setBackgroundResource(R.drawable.button_white_small);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Sits outside the try, so the action button is updated even when drawing the details
        // throws partway.
        actionButton();
    }

    /**
     * Set proper button action for event.
     */
    private void actionButton() {
        try {
            // Defaults are a gray, disabled Start Charging button; each status branch below
            // overrides them, and statuses not listed keep the defaults.
            buttonAction.setBackgroundColor(ContextCompat.getColor(this, R.color.colorButtonDarkGray));
            buttonAction.setEnabled(false);
            buttonAction.setText(getString(R.string.start_charging));
            if (port.status.equalsIgnoreCase(AppConfig.AVAILABLE)) {
                buttonAction.setBackgroundColor(ContextCompat.getColor(this, R.color.colorButtonGreen));
                buttonAction.setEnabled(true);
                // While an active transaction flag is set, the start button shows Connecting and
                // stays disabled, even though the port is Available.
                if (port.activeTransactionFlag) {
                    buttonAction.setBackgroundColor(ContextCompat.getColor(this, R.color.colorButtonDarkGray));
                    buttonAction.setEnabled(false);
                    buttonAction.setText(getString(R.string.connecting_));
                }
            } else if (port.status.equalsIgnoreCase(AppConfig.PLANNED) || port.status.equalsIgnoreCase(AppConfig.PREPARING)) {
                buttonAction.setBackgroundColor(ContextCompat.getColor(this, R.color.colorButtonGreen));
                buttonAction.setEnabled(true);
                if (port.activeTransactionFlag) {
                    buttonAction.setBackgroundColor(ContextCompat.getColor(this, R.color.colorButtonDarkGray));
                    buttonAction.setEnabled(false);
                    buttonAction.setText(getString(R.string.connecting_));
                }
            } else if (port.status.equalsIgnoreCase(AppConfig.RESERVED)) {
                // A Reserved port can be started only while a reservation id is held; otherwise
                // the disabled default stays.
                if (port.reservationId.length() > 0) {
                    buttonAction.setBackgroundColor(ContextCompat.getColor(this, R.color.colorButtonGreen));
                    buttonAction.setEnabled(true);
                }
            } else if (port.status.equalsIgnoreCase(AppConfig.CHARGING)) {
                buttonAction.setText(getString(R.string.stop_charging));
                // Stop is enabled only when the active transaction is Charging, Planned or
                // Preparing; otherwise the label reads Stop Charging but the button stays gray and
                // disabled.
                if (port.activeTransactionStatus.equalsIgnoreCase(AppConfig.CHARGING) || port.activeTransactionStatus.equalsIgnoreCase(AppConfig.PLANNED) || port.activeTransactionStatus.equalsIgnoreCase(AppConfig.PREPARING)) {
                    buttonAction.setBackgroundColor(ContextCompat.getColor(this, R.color.colorButtonRed));
                    buttonAction.setEnabled(true);
                }
            } else if (port.status.equalsIgnoreCase(AppConfig.REMOVED) || port.status.equalsIgnoreCase(AppConfig.FINISHING)) {
                // Removed and Finishing ports show Stop Charging with the disabled default
                // styling.
                buttonAction.setText(getString(R.string.stop_charging));
            }
        } catch (Exception e) {

        }
    }

    /**
     * If user click on Reserve button  reservationPopup get opened with information.
     */
    private void reservationPopup() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_reserve_now);
        dialog.setCancelable(false);
        TextView textViewInfo2 = dialog.findViewById(R.id.textViewInfo2);
        Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
        Button buttonContinue = dialog.findViewById(R.id.buttonContinue);
        // The fee is shown with AppConfig.currencySymbol(), not the station's currency fields used
        // elsewhere on this screen.
        textViewInfo2.setText(String.format(getString(R.string.you_will_be_charged_s_for_reservation), AppConfig.currencySymbol() + Utils.currencyFormat(stationShort.reservationFee)));
        // The current time is formatted and parsed back with the same pattern, which drops any
        // precision the pattern lacks; if parsing fails, chosenDate stays the unrounded current
        // time.
        String start = new SimpleDateFormat(AppConfig.DATE_FORMAT_LOCAL, Locale.getDefault()).format(new Date());
        SimpleDateFormat formatter = new SimpleDateFormat(AppConfig.DATE_FORMAT_LOCAL);
        Date chosenDate = new Date();
        try {
            chosenDate = formatter.parse(start);
        } catch (ParseException e) {
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(chosenDate);
        // The end time is one hour after the start, so a start of 10:15 gives 11:15, rolling into
        // the next day after 23:00.
        calendar.add(Calendar.HOUR, 1);
        Date endDate = calendar.getTime();
        // Fixed when the dialog opens, so lingering before Continue does not move the end time.
        reservationEndDateTime = formatter.format(endDate);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String endUTC = Utils.localDateTimeToUTCDateTime(reservationEndDateTime, AppConfig.DATE_FORMAT_UTC);
                // The UTC string gets "T" in place of its space and a trailing "Z", so a date and
                // time separated by a space become the ISO-style form sent to the charger.
                endUTC = endUTC.replace(" ", "T") + "Z";
                new WebSocketReservation(PortActivity.this, stationShort.stationId,stationShort.referNo, port.id, endUTC, User.userId, User.address.mobile).start();
            }
        });
        dialog.show();
    }

    /**
     * This method ask user to get cancel reservation or keep it.
     */
    private void alertCancelReservation(Context context) {
        // The dialog cannot be dismissed by tapping outside; the user must answer Yes or No.
        new AlertDialog.Builder(context,R.style.AlertDialogStyle)
            .setCancelable(false)
            .setMessage(context.getString(R.string.do_you_want_to_cancel_reservation))
            .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // Sends the reservation id the port holds at the moment Yes is tapped.
                    new WebSocketCancelReservation(PortActivity.this, stationShort.stationId,stationShort.referNo, port.id, port.reservationId, User.userId, User.address.mobile).start();
                }
            })
            .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            })
            .show();
    }

    /**
     * This method fetches Active Transaction details of all ports, updates the selected port and broadcasts the ports to other screens.
     * @param context It is the context of Activity in which method is called.
     */
    private void ocppActiveTransaction(Context context) {
        // When offline, only a snackbar is shown and no request is made.
        if (Utils.isOnline(context)) {
            // The progress indicator is hidden in both the response and failure callbacks.
            Alert.showProgress(context);
            apiService.ocppActiveTransaction(stationShort.stationId,User.userId,AppConfig.ORG_ID,AppConfig.timestamp()).enqueue(new Callback<OCPPActiveTransactionResponse>() {
                @Override
                public void onResponse(Call<OCPPActiveTransactionResponse> call, Response<OCPPActiveTransactionResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // The body's own status code is checked apart from the HTTP code; a 401 in
                        // either place clears the user and shows a session-expired alert that
                        // finishes the screen.
                        if (response.body().getStatus() == 200) {
                            ArrayList<Station.Port> ports = new ArrayList<>();
                            ArrayList<OCPPActiveTransactionResponse.Data.Port> responsePorts = response.body().getData().getPorts();
                            Log.d("ocppActiveTransaction",new Gson().toJson(responsePorts));
                            for (int i = 0; i < responsePorts.size(); i++) {
                                // Each iteration assigns a new object to the shared port field;
                                // after the loop, the field is set to the entry at position.
                                port = new Station.Port();
                                port.id = responsePorts.get(i).getId();
                                // A missing display name falls back to "J1772"; a missing
                                // connector or active transaction keeps the Station.Port defaults.
                                if (responsePorts.get(i).getConnector() != null) {
                                    port.connectorName = responsePorts.get(i).getConnector().getDisplayName() == null ? "J1772" :  responsePorts.get(i).getConnector().getDisplayName();
                                    port.connectorType = responsePorts.get(i).getConnector().getName();
                                }
                                port.portPrice = responsePorts.get(i).getPortPrice();
                                port.portPriceUnit = responsePorts.get(i).getPortPriceUnit();
                                port.status = responsePorts.get(i).getStatus().getStatus();
                                if (responsePorts.get(i).getActiveTransaction() != null) {
                                    port.activeTransactionStatus = responsePorts.get(i).getActiveTransaction().getStatus();
                                    port.activeTransactionFlag = responsePorts.get(i).getActiveTransaction().getFlag();
                                }
                                // A null reservation id becomes "" so the length checks in setData
                                // and actionButton work.
                                port.reservationId = responsePorts.get(i).getReservationId() == null ? "" : responsePorts.get(i).getReservationId();
                                ports.add(port);
                            }
                            if (ports.size() > 0) {
                                // position indexes the server's port list, so that list must keep
                                // the order the caller used when it chose the port.
                                port = ports.get(position);
                                setData(context);
                                // The same action, referNo and JSON port list go to three other
                                // screens, each broadcast limited to this app's package; this
                                // activity's own receiver is not among the targets.
                                Intent intent1 = new Intent(StationInfoActivity.class.getName());
                                intent1.setPackage(getPackageName());
                                intent1.putExtra("action", AppConfig.PORT_UPDATE);
                                intent1.putExtra("referNo", stationShort.referNo);
                                intent1.putExtra("ports", new Gson().toJson(ports));
                                sendBroadcast(intent1);
                                Intent intent2 = new Intent(ChargingSessionActivity.class.getName());
                                intent2.setPackage(getPackageName());
                                intent2.putExtra("action",AppConfig.PORT_UPDATE);
                                intent2.putExtra("referNo",stationShort.referNo);
                                intent2.putExtra("ports",new Gson().toJson(ports));
                                sendBroadcast(intent2);
                                Intent intent3 = new Intent(NearMeActivity.class.getName());
                                intent3.setPackage(getPackageName());
                                intent3.putExtra("action",AppConfig.PORT_UPDATE);
                                intent3.putExtra("referNo",stationShort.referNo);
                                intent3.putExtra("ports",new Gson().toJson(ports));
                                sendBroadcast(intent3);
                            }
                        } else if (response.body().getStatus() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.session_expired));
                        } else {
                            Alert.alertOkButton(context,null,getString(R.string.somthing_went_wrong));
                        }
                    } else if (response.code() == 401) {
                        User.clear();
                        Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.session_expired));
                    } else {
                        Alert.alertOkButton(context,null,getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<OCPPActiveTransactionResponse> call, Throwable t) {
                    Alert.hideProgress();
                    // Network failures show a snackbar anchored to the report button instead of a
                    // dialog.
                    Alert.snackbarOk(buttonReportIssue, getString(R.string.server_failed));
                }
            });
        } else {
            Alert.snackbarOk(buttonReportIssue, getString(R.string.no_internet_connection));
        }
    }

    /**
     * Handles port updates sent to this class's name. Any other action value, or any exception
     * such as missing extras, closes the screen.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(PortActivity.class.getName())) {
                try {
                    String action = intent.getExtras().getString("action");
                    // PORT_UPDATE carries the whole port list for a station; only the entry whose
                    // id matches this port replaces it, and the screen is redrawn.
                    if (action.equalsIgnoreCase(AppConfig.PORT_UPDATE)) {
                        String referNo = intent.getExtras().getString("referNo");
                        // Updates for other stations, compared by referNo ignoring case, are
                        // ignored.
                        if (referNo.equalsIgnoreCase(stationShort.referNo)) {
                            Type type = new TypeToken<ArrayList<Station.Port>>() {
                            }.getType();
                            ArrayList<Station.Port> responsePorts = new Gson().fromJson(intent.getExtras().getString("ports"), type);
                            for (int i = 0; i < responsePorts.size(); i++) {
                                if (responsePorts.get(i).id == port.id) {
                                    port = responsePorts.get(i);
                                    setData(PortActivity.this);
                                    break;
                                }
                            }
                        }
                    }
                    else if (action.equalsIgnoreCase(AppConfig.PORT_STATUS_UPDATE)) {
                        String referNo = intent.getExtras().getString("referNo");
                        if (referNo.equalsIgnoreCase(stationShort.referNo)) {
                            int portId = intent.getExtras().getInt("portId");
                            if (portId == port.id) {
                                port.status = intent.getExtras().getString("status");
                                setData(PortActivity.this);
                            }
                        }
                    }
                    else {
                        // An action value that is neither update type closes the screen.
                        finish();
                    }
                } catch (Exception e) {
                    // Missing extras or bad JSON lead here and close the screen.
                    finish();
                }
            }
        }
    };

}
