/*
 * Shows the signed-in user's current charging session and keeps it up to date while the screen is
 * visible. onCreate binds the views and starts a visible fetch through chargingSession, which asks
 * for the user's active session. When no session comes back but a session id is known, it falls
 * back to chargingSessionBasedOnSessionId or, for a screen opened from a notification, to
 * getChargingActivityInfo, which hands off to a summary screen. Every successful fetch replaces
 * the shared chargingSession object and redraws through setData, which ends in actionButton. A
 * background executor started in onResume repeats the fetch silently, and an in-app broadcast
 * receiver patches only the port status between fetches.
 */
package com.nortetix;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.ChargerIssueRequest;
import com.nortetix.API.ChargingActivityInfoResponse;
import com.nortetix.API.ChargingSessionResponse;
import com.nortetix.Class.ChargingActivity;
import com.nortetix.Class.ChargingSession;
import com.nortetix.Class.Station;
import com.nortetix.Class.StationShort;
import com.nortetix.Class.User;
import com.nortetix.Task.WebSocketStop;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The progress flag passed to the fetch methods separates user-started loads, which drive the
 * progress bar and the error panels, from silent polls, which change the screen only when they
 * bring back data.
 */
public class ChargingSessionActivity extends AppCompatActivity {

    /**
     * The error panel and the scroll view are shown one at a time: each fetch path sets one
     * VISIBLE and the other GONE, and the progress bar fills the gap while a visible load runs.
     */
    private ConstraintLayout constraintLayoutActionBarBackground, constraintLayoutActionBar, constraintLayoutError;
    private ImageButton imageButtonBack, imageButtonRefresh, imageButtonStation;
    private ScrollView scrollView;
    private ImageView imageViewGif, imageViewError;
    private TextView textViewLiveStatus, textViewStatus, textViewDuration, textViewMiles, textViewSOC, textViewKWH, textViewCost, textViewStationID, textViewStationName, textViewStationAddress, textViewErrorTitle, textViewErrorDescription;
    private Button buttonStopCharging, buttonTryAgain;

    private ProgressBar progressBar;
    /**
     * Read from the launching intent. When a visible load finds no active session but knows a
     * session id, true sends the user to the activity summary instead of reloading the session
     * here.
     */
    private boolean isNotification = false;

    /**
     * Single shared state for the screen, read by the receiver, the click handlers, setData and
     * the poll. Each successful fetch replaces it with a new object, so a status written by a
     * broadcast lasts only until the next fetch.
     */
    private ChargingSession chargingSession = new ChargingSession();

    private ApiInterface apiService;
    /**
     * Recreated on every onResume and shut down in onPause, so polling runs only while the screen
     * is in the foreground.
     */
    private ScheduledExecutorService worker;

    /**
     * Handles broadcasts whose action is this class's full name. Updates apply only when the
     * broadcast's referNo matches the current session, ignoring case, and only the status field
     * changes; duration, energy and cost stay as they are until the next fetch.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Repeats the filter's action check; a broadcast with any other action is ignored here
            // without closing the screen.
            if (intent.getAction().equals(ChargingSessionActivity.class.getName())) {

                try {

                    // Two kinds are handled through the action extra: a full port list and a
                    // single port status. Any other value closes the screen.
                    if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.PORT_UPDATE)) {

                        //check current station is updated  portId
                        if (intent.getExtras().getString("referNo").equalsIgnoreCase(chargingSession.referNo)) {
                            // The ports extra is a JSON array turned into Station.Port objects.
                            // The loop stops at the first port whose id equals the session's port,
                            // so later ports with the same id are ignored.
                            ArrayList<Station.Port> portItemArrayList = new Gson().fromJson(intent.getExtras().getString("ports"), new TypeToken<ArrayList<Station.Port>>() {}.getType());

                            //get port details
                            for (int i = 0; i < portItemArrayList.size(); i++) {

                                if (portItemArrayList.get(i).id == chargingSession.portId) {

                                    chargingSession.status = portItemArrayList.get(i).status;

                                    // Redraws the whole screen, which also re-checks whether the
                                    // stop button may be pressed.
                                    setData(ChargingSessionActivity.this);

                                    break;
                                }
                            }
                        }

                    } else if(intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.PORT_STATUS_UPDATE)) {

                        //check current station, Port and status is updated portId
                        if (intent.getExtras().getString("referNo").equalsIgnoreCase(chargingSession.referNo)) {
                            // Example: a matching referNo with portId 3, while the session is on
                            // port 3, replaces the status with the broadcast's status string;
                            // portId 4 leaves the screen unchanged.
                            if (intent.getExtras().getInt("portId") == chargingSession.portId) {
                                chargingSession.status = intent.getExtras().getString("status");

                                setData(ChargingSessionActivity.this);
                            }
                        }
                    } else {
                        // An unknown action ends the screen rather than being ignored.
                        finish();
                    }
                } catch (Exception ex) {
                    // Any exception while reading the extras, such as a missing action extra or
                    // malformed ports JSON, also closes the screen.
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_charging_session);

        //get session id from request
        try {
            // If the intent has no extras, the exception is swallowed, sessionId keeps its initial
            // value and isNotification stays false; a missing boolean key also yields false.
            chargingSession.sessionId = getIntent().getExtras().getString("sessionId");
            isNotification = getIntent().getExtras().getBoolean("isNotification");
        } catch (Exception ex) {}

        //constraint layout
        constraintLayoutActionBarBackground = findViewById(R.id.constraintLayoutActionBarBackground);
        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        constraintLayoutError= findViewById(R.id.constraintLayoutError);

        //image button
        imageButtonBack = findViewById(R.id.imageButtonBack);
        imageButtonRefresh = findViewById(R.id.imageButtonRefresh);
        imageButtonStation = findViewById(R.id.imageButtonStation);

        //scroll view
        scrollView = findViewById(R.id.scrollView);

        //progress bar
        progressBar = findViewById(R.id.progressBar);

        imageViewError = findViewById(R.id.imageViewError);
        textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = findViewById(R.id.textViewErrorDescription);

        //button
        buttonTryAgain = findViewById(R.id.buttonTryAgain);

        //image view gif
        imageViewGif = findViewById(R.id.imageViewGif);

        //text view
        textViewLiveStatus = findViewById(R.id.textViewLiveStatus);
        textViewStatus = findViewById(R.id.textViewStatus);
        textViewDuration = findViewById(R.id.textViewDuration);
        textViewMiles = findViewById(R.id.textViewMiles);
        textViewSOC = findViewById(R.id.textViewSOC);
        textViewKWH = findViewById(R.id.textViewKWH);
        textViewCost = findViewById(R.id.textViewCost);
        textViewStationID = findViewById(R.id.textViewStationID);
        textViewStationName = findViewById(R.id.textViewStationName);
        textViewStationAddress = findViewById(R.id.textViewStationAddress);

        //button
        buttonStopCharging = findViewById(R.id.buttonStopCharging);

        // Authenticated client; every request on this screen goes through this one interface
        // instance.
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        //margin for action bar for different screen size
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)constraintLayoutActionBar.getLayoutParams();
        // Pushes the action bar below the status bar, whose height depends on the device.
        layoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        // Starting state before any load. The chargingSession call at the end of onCreate, with
        // progress true, replaces it at once with the progress bar.
        progressBar.setVisibility(View.GONE);
        constraintLayoutError.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        buttonStopCharging.setVisibility(View.GONE);

        // Default animation. setData swaps it for a colour-coded one once a DC session is loaded.
        Glide.with(this).asGif().load(R.drawable.charging).into(imageViewGif);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imageButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh and Try Again both run a visible load, so unlike the silent poll they
                // show the progress bar and can bring up the error panels.
                chargingSession(ChargingSessionActivity.this, true);
            }
        });

        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chargingSession(ChargingSessionActivity.this, true);
            }
        });

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {

                // The action bar is transparent only when the content is scrolled to the very top;
                // any offset above zero switches it to the gray background.
                if (scrollView.getScrollY() == 0) {
                    constraintLayoutActionBar.setBackgroundResource(R.drawable.action_bar_transparent);
                } else {
                    constraintLayoutActionBar.setBackgroundResource(R.drawable.action_bar_gray);
                }
            }
        });

        imageButtonStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens station details for the session's stationId. Before the first successful
                // load this is the value held by the initial ChargingSession.
                startActivity(new Intent(getBaseContext(), StationInfoActivity.class).putExtra("stationId", chargingSession.stationId));
            }
        });

        buttonStopCharging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The status is checked again at click time because a broadcast or poll may have
                // changed it since the button was drawn. When it is not charging, the click does
                // nothing.
                if (chargingSession.status.equalsIgnoreCase(AppConfig.CHARGING)) {
                    // Non-cancelable, so the dialog closes only through Yes or No.
                    new AlertDialog.Builder(ChargingSessionActivity.this, R.style.AlertDialogStyle)
                            .setCancelable(false)
                            .setMessage(getString(R.string.stop_charging_info))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            //charger issue
                                StationShort station = new StationShort();
                                // Builds minimal station and port objects that carry only the
                                // session's stationId, referNo and portId.
                                station.stationId = chargingSession.stationId;
                                station.referNo = chargingSession.referNo;
                                Station.Port port = new Station.Port();
                                port.id = chargingSession.portId;

                                // The request gets 0, the label Stop Charging and false as given,
                                // and is passed to WebSocketStop together with the session and
                                // user identifiers.
                                ChargerIssueRequest request = new ChargerIssueRequest(ChargingSessionActivity.this, 0, station, port, "Stop Charging", false);

                                // The screen's status is not changed here; it changes only when a
                                // later fetch or broadcast brings a new status.
                                new WebSocketStop(ChargingSessionActivity.this,
                                        chargingSession.stationId,
                                        chargingSession.referNo,
                                        chargingSession.portId,
                                        User.userId,
                                        User.address.mobile,
                                        request,
                                        false).start();
                            }
                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No only redraws from the current data; the session itself is left
                            // untouched.
                            setData(ChargingSessionActivity.this);
                        }
                    }).show();
                }
            }
        });

        // First load, shown with the progress bar.
        chargingSession(this, true);

        // Registered as not exported, so other apps cannot deliver broadcasts to it. It stays
        // registered until onDestroy, including while the screen is paused.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(ChargingSessionActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this screen, with no other navigation.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(!User.session())
            finish();
        else {

            // Publishes this screen as the current context in the shared app config while it is in
            // front.
            AppConfig.CURRENT_CONTEXT = this;

            // A fresh single-thread executor is needed each time because the previous one was shut
            // down in onPause and no longer accepts tasks.
            worker = Executors.newSingleThreadScheduledExecutor();

            // Self-rescheduling poll: each run queues the next run before doing its work, so an
            // exception thrown by the refresh does not end the chain. With an interval of, for
            // example, 5000 ms, runs happen about every 5 seconds after the first delay.
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    // worker is read when the task runs, so the next run is queued on whichever
                    // executor the field holds at that moment.
                    worker.schedule(this, AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL, TimeUnit.MILLISECONDS);

                    // Polls only once a session id is known. It passes progress false, so a poll
                    // never shows the progress bar or the error panels.
                    if(chargingSession.sessionId != null)
                        chargingSession(ChargingSessionActivity.this, false);
                }
            };

            // The first run waits a full interval. On a fresh start, the visible load begun in
            // onCreate covers the time before it.
            worker.schedule(runnable, AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void onPause() {
        // Shutting the executor down stops it from accepting new tasks, so the rescheduling chain
        // ends while the screen is paused.
        super.onPause();

        if (worker != null)
            worker.shutdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Any exception from unregistering is ignored, for example when onCreate failed before
            // the receiver was registered.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ex) {}
    }

    /**
     * Copies the current chargingSession into the views. It is called after every successful
     * fetch, after a matching broadcast and after the No button.
     */
    private void setData(Context context) {

        // All view updates share one try block. If a step throws, the fields after it keep their
        // previous text, but actionButton below still runs.
        try {

            // Restores the action bar background that the fetch methods cleared when they showed
            // the progress bar.
            constraintLayoutActionBarBackground.setBackgroundResource(R.drawable.bg_contact_us);
            // The live status and the status text show the same formatted value.
            textViewLiveStatus.setText(Utils.portStatusForChargingSession(context, chargingSession.status));
            textViewStatus.setText(Utils.portStatusForChargingSession(context, chargingSession.status));
            // Duration, energy and cost are formatted by Utils helpers; the energy text gets the
            // kWh unit after a space.
            textViewDuration.setText(Utils.hHMMSS(chargingSession.duration));
            textViewKWH.setText(Utils.kWhFormat(chargingSession.kWh) + " " +  getString(R.string.kwh));

            // State of charge is shown only for DC chargers. The fetches turn a missing charger
            // type into an empty string, which takes the else branch.
            if(chargingSession.chargerType.equalsIgnoreCase("DC")) {
                textViewSOC.setText(Utils.percentage(chargingSession.SOC) + "%");

                // The thresholds are strict: SOC 80 gives green, 75 gives yellow, 50 gives orange,
                // and 25 or less gives red.
                if(chargingSession.SOC > 75.00)
                    Glide.with(this).asGif().load(R.drawable.charging_green).into(imageViewGif);
                else if(chargingSession.SOC > 50.00)
                    Glide.with(this).asGif().load(R.drawable.charging_yellow).into(imageViewGif);
                else if(chargingSession.SOC > 25.00)
                    Glide.with(this).asGif().load(R.drawable.charging_orange).into(imageViewGif);
                else
                    Glide.with(this).asGif().load(R.drawable.charging_red).into(imageViewGif);

                textViewSOC.setVisibility(View.VISIBLE);
            }
            else {
                // Non-DC sessions keep the plain animation and hide the SOC text.
                Glide.with(this).asGif().load(R.drawable.charging).into(imageViewGif);
                textViewSOC.setVisibility(View.GONE);
            }

            // Miles is turned into text before Utils.distance formats it, and the result fills the
            // range-added template.
            textViewMiles.setText(String.format(context.getString(R.string.range_added_s_mi), Utils.distance(String.valueOf(chargingSession.miles))));
            // Cost uses the app-wide currency symbol, not one taken from the session.
            textViewCost.setText(AppConfig.currencySymbol() + Utils.currencyFormat(chargingSession.spent));
            // Each station line starts with ': '. A missing address still shows the bare prefix.
            textViewStationID.setText(": " + chargingSession.referNo);
            textViewStationName.setText(": " + chargingSession.stationName);

            if (chargingSession.address != null)
                textViewStationAddress.setText(": " + chargingSession.address);
            else
                textViewStationAddress.setText(": ");

        }catch (Exception e){}

        //action button
        actionButton();

    }

    /**
     * Sets the stop button's look and state from chargingSession.status. It is public, but in this
     * class it is called only at the end of setData.
     */
    public void actionButton() {

        try {

            // The button is first reset to gray and disabled. Any status other than charging
            // leaves it that way, and so does an exception such as one from a null status.
            buttonStopCharging.setBackgroundColor(ContextCompat.getColor(this, R.color.colorButtonDarkGray));
            buttonStopCharging.setEnabled(false);
            buttonStopCharging.setText(getString(R.string.stop_charging));

            //stop is only allowed while charging
            if (chargingSession.status.equalsIgnoreCase(AppConfig.CHARGING)) {
                // Example: a charging status in any letter case turns the button red and enabled;
                // any other status keeps it gray and disabled.
                buttonStopCharging.setBackgroundColor(ContextCompat.getColor(this, R.color.colorButtonRed));
                buttonStopCharging.setEnabled(true);
            }

        } catch(Exception ex) {}
    }

    /**
     * Fetches the user's active session by user id and mobile number. With progress true it drives
     * the progress bar and the error panels; with progress false every failure is silent and only
     * a successful result changes the screen.
     */
    private void chargingSession(Context context, final boolean progress) {

        //check internet connection
        if (Utils.isOnline(context)) {

            // Clears the action bar background and swaps the content for the progress bar. Try
            // Again is made visible here and stays visible on the server-error paths below, which
            // do not hide it.
            if (progress) {
                constraintLayoutActionBarBackground.setBackground(null);
                progressBar.setVisibility(View.VISIBLE);
                constraintLayoutError.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                buttonTryAgain.setVisibility(View.VISIBLE);
                buttonStopCharging.setVisibility(View.GONE);
            }

            // The user identifiers are sent together with AppConfig.timestamp() on each call.
            apiService.chargingSession(User.userId, User.address.mobile, AppConfig.timestamp()).enqueue(new Callback<ChargingSessionResponse>() {

                @Override
                public void onResponse(Call<ChargingSessionResponse> call, Response<ChargingSessionResponse> response) {

                    // Outcomes come in three layers: an HTTP failure, an HTTP success whose body
                    // status is not 200, and status 200 with or without an active session.
                    if (response.isSuccessful()) {

                        Utils.printResponseTime(response);

                        // A body status of 200 means the call itself worked; the session id below
                        // decides whether a session is active.
                        if (response.body().getStatus() == 200) {

                            Log.d("chargingSession", new Gson().toJson(response.body().getData()));

                            //check data exist
                            if (response.body().getData().getSessionId().length() > 0) {

                                // A non-empty session id means a session is active. The object is
                                // rebuilt from scratch, so no field from the old session or from a
                                // broadcast survives.
                                chargingSession = new ChargingSession();
                                chargingSession.sessionId = response.body().getData().getSessionId();
                                // A null charger type becomes an empty string and a null SOC
                                // becomes 0.00, so the comparisons in setData get usable values.
                                chargingSession.chargerType = response.body().getData().getChargerType() == null?"":response.body().getData().getChargerType();
                                chargingSession.SOC = response.body().getData().getSOC() == null?0.00:response.body().getData().getSOC();
                                chargingSession.kWh = response.body().getData().getkWh();
                                chargingSession.duration = response.body().getData().getDuration();
                                chargingSession.spent = response.body().getData().getSpent();
                                chargingSession.miles = response.body().getData().getMiles();
                                chargingSession.portId = response.body().getData().getPortId();
                                // The live status comes from the status notification. The
                                // session-id lookup instead forces the completed status.
                                chargingSession.status = response.body().getData().getStatusNotification().getStatus();
                                chargingSession.stationId = response.body().getData().getStation().getStationId();
                                chargingSession.referNo = response.body().getData().getStation().getReferNo();
                                chargingSession.stationName = response.body().getData().getStation().getStationName();
                                chargingSession.address = response.body().getData().getStation().getAddress();
                                chargingSession.stationType = response.body().getData().getStation().getStationType();

                                // The data is drawn before the visibility switch below, so the
                                // content appears already filled in.
                                setData(ChargingSessionActivity.this);

                                //refresh listener
                                if (progress) {
                                    // Only a visible load swaps the progress bar for the content.
                                    // A poll updates the views in place and does not change which
                                    // panel is shown.
                                    progressBar.setVisibility(View.GONE);
                                    constraintLayoutError.setVisibility(View.GONE);
                                    buttonTryAgain.setVisibility(View.GONE);
                                    scrollView.setVisibility(View.VISIBLE);
                                    buttonStopCharging.setVisibility(View.VISIBLE);
                                }

                            } else if (chargingSession.sessionId != null && chargingSession.sessionId.length() > 0) {

                                // No active session, but a session id is known. A visible load
                                // opened from a notification goes to the summary screen; any other
                                // visible load, and every poll, reloads the session by id.
                                if(progress) {

                                    if(isNotification)
                                        getChargingActivityInfo(context);
                                    else
                                        chargingSessionBasedOnSessionId(context, progress);
                                } else
                                    chargingSessionBasedOnSessionId(context, progress);

                            } else  {

                                //refresh listener
                                if (progress) {
                                    // No active session and no known id: the not-found panel is
                                    // shown, with Try Again hidden.
                                    imageViewError.setImageResource(R.drawable.ic_item_not_found);
                                    textViewErrorTitle.setText(getString(R.string.item_not_found_in_charging_session));
                                    textViewErrorDescription.setText(getString(R.string.item_not_found_in_charging_session_info));
                                    progressBar.setVisibility(View.GONE);
                                    constraintLayoutError.setVisibility(View.VISIBLE);
                                    buttonTryAgain.setVisibility(View.GONE);
                                    scrollView.setVisibility(View.GONE);
                                    buttonStopCharging.setVisibility(View.GONE);
                                }
                            }

                        } else {

                            //refresh listener
                            if (progress) {
                                // An account-not-exist message clears the stored user and shows an
                                // alert whose OK closes the screen. Any other message gets the
                                // generic error panel.
                                if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)) {
                                    User.clear();
                                    Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.account_not_exist));
                                } else {
                                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                                    textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                                    textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                                    progressBar.setVisibility(View.GONE);
                                    constraintLayoutError.setVisibility(View.VISIBLE);
                                    scrollView.setVisibility(View.GONE);
                                    buttonStopCharging.setVisibility(View.GONE);
                                }
                            }
                        }

                    } else {

                        //refresh listener
                        if (progress) {
                            // HTTP 401 clears the user and shows a session-expired alert that
                            // closes the screen. Other HTTP errors show the server-failed panel.
                            if (response.code() == 401) {
                                User.clear();
                                Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                            } else {
                                imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                                textViewErrorTitle.setText(getString(R.string.server_failed));
                                textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                                buttonStopCharging.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ChargingSessionResponse> call, Throwable t) {

                    //refresh listener
                    if (progress) {
                        // Network or parsing failures show the throwable's own message as the
                        // description.
                        imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                        textViewErrorTitle.setText(getString(R.string.server_failed));
                        textViewErrorDescription.setText(t.getMessage());
                        progressBar.setVisibility(View.GONE);
                        constraintLayoutError.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        buttonStopCharging.setVisibility(View.GONE);
                    }
                }
            });

        } else {

            //refresh listener
            if (progress) {
                // The connection check runs before any request, so no call is made when offline,
                // and an offline poll changes nothing on screen.
                imageViewError.setImageResource(R.drawable.ic_network_error);
                textViewErrorTitle.setText(getString(R.string.no_internet_connection));
                textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));
                progressBar.setVisibility(View.GONE);
                constraintLayoutError.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                buttonStopCharging.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads a session by its known id instead of by user. It is reached when the user-based lookup
     * finds no active session, and the result is always shown as completed.
     */
    private void chargingSessionBasedOnSessionId(Context context, final boolean progress) {

        //check internet connection
        if (Utils.isOnline(context)) {

            if (progress) {
                constraintLayoutActionBarBackground.setBackground(null);
                progressBar.setVisibility(View.VISIBLE);
                constraintLayoutError.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                buttonTryAgain.setVisibility(View.VISIBLE);
                buttonStopCharging.setVisibility(View.GONE);
            }

            // Sends only the session id and the timestamp, with no user identifiers.
            apiService.chargingSessionBasedOnSessionId(chargingSession.sessionId, AppConfig.timestamp()).enqueue(new Callback<ChargingSessionResponse>() {

                @Override
                public void onResponse(Call<ChargingSessionResponse> call, Response<ChargingSessionResponse> response) {

                    if (response.isSuccessful()) {

                        Utils.printResponseTime(response);

                        if (response.body().getStatus() == 200) {

                            Log.d("chargingSession", new Gson().toJson(response.body().getData()));

                            //check data exist
                            if (response.body().getData().getSessionId().length() > 0) {

                                // Same field mapping as chargingSession, including the null
                                // defaults for charger type and SOC.
                                chargingSession = new ChargingSession();
                                chargingSession.sessionId = response.body().getData().getSessionId();
                                chargingSession.chargerType = response.body().getData().getChargerType() == null?"":response.body().getData().getChargerType();
                                chargingSession.SOC = response.body().getData().getSOC() == null?0.00:response.body().getData().getSOC();
                                chargingSession.kWh = response.body().getData().getkWh();
                                chargingSession.duration = response.body().getData().getDuration();
                                chargingSession.spent = response.body().getData().getSpent();
                                chargingSession.miles = response.body().getData().getMiles();
                                chargingSession.portId = response.body().getData().getPortId();
                                // The status is set to AppConfig.COMPLETED instead of being read
                                // from the response, and actionButton enables the stop button only
                                // for the charging status.
                                chargingSession.status = AppConfig.COMPLETED;
                                chargingSession.stationId = response.body().getData().getStation().getStationId();
                                chargingSession.referNo = response.body().getData().getStation().getReferNo();
                                chargingSession.stationName = response.body().getData().getStation().getStationName();
                                chargingSession.address = response.body().getData().getStation().getAddress();
                                chargingSession.stationType = response.body().getData().getStation().getStationType();

                                setData(ChargingSessionActivity.this);

                                //refresh listener
                                if (progress) {
                                    // As in chargingSession, only a visible load switches from the
                                    // progress bar to the content.
                                    progressBar.setVisibility(View.GONE);
                                    constraintLayoutError.setVisibility(View.GONE);
                                    buttonTryAgain.setVisibility(View.GONE);
                                    scrollView.setVisibility(View.VISIBLE);
                                    buttonStopCharging.setVisibility(View.VISIBLE);
                                }

                            } else  {

                                //refresh listener
                                if (progress) {
                                    // An empty session id from this lookup shows the not-found
                                    // panel, with Try Again hidden.
                                    imageViewError.setImageResource(R.drawable.ic_item_not_found);
                                    textViewErrorTitle.setText(getString(R.string.item_not_found_in_charging_session));
                                    textViewErrorDescription.setText(getString(R.string.item_not_found_in_charging_session_info));
                                    progressBar.setVisibility(View.GONE);
                                    constraintLayoutError.setVisibility(View.VISIBLE);
                                    buttonTryAgain.setVisibility(View.GONE);
                                    scrollView.setVisibility(View.GONE);
                                    buttonStopCharging.setVisibility(View.GONE);
                                }
                            }

                        } else {

                            //refresh listener
                            if (progress) {
                                // Same handling as chargingSession: account-not-exist and 401
                                // clear the user and close the screen through an alert, and the
                                // other failures show panels only when progress is true.
                                if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)) {
                                    User.clear();
                                    Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.account_not_exist));
                                } else {
                                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                                    textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                                    textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                                    progressBar.setVisibility(View.GONE);
                                    constraintLayoutError.setVisibility(View.VISIBLE);
                                    scrollView.setVisibility(View.GONE);
                                    buttonStopCharging.setVisibility(View.GONE);
                                }
                            }
                        }

                    } else {

                        //refresh listener
                        if (progress) {
                            if (response.code() == 401) {
                                User.clear();
                                Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                            } else {
                                imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                                textViewErrorTitle.setText(getString(R.string.server_failed));
                                textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                                buttonStopCharging.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // On a poll, failures here are silent, just as in chargingSession.
                @Override
                public void onFailure(Call<ChargingSessionResponse> call, Throwable t) {

                    //refresh listener
                    if (progress) {
                        imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                        textViewErrorTitle.setText(getString(R.string.server_failed));
                        textViewErrorDescription.setText(t.getMessage());
                        progressBar.setVisibility(View.GONE);
                        constraintLayoutError.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        buttonStopCharging.setVisibility(View.GONE);
                    }
                }
            });

        } else {

            //refresh listener
            if (progress) {
                imageViewError.setImageResource(R.drawable.ic_network_error);
                textViewErrorTitle.setText(getString(R.string.no_internet_connection));
                textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));
                progressBar.setVisibility(View.GONE);
                constraintLayoutError.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                buttonStopCharging.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the final details of the session by id, opens ChargingActivityInfoActivity with them
     * and closes this screen. It has no progress flag, so it always shows the progress bar and the
     * error panels; it is reached only from a visible load.
     */
    private void getChargingActivityInfo(Context context) {

        //check internet connection
        if (Utils.isOnline(context)) {

            constraintLayoutActionBarBackground.setBackground(null);
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            buttonTryAgain.setVisibility(View.VISIBLE);
            buttonStopCharging.setVisibility(View.GONE);

            apiService.chargingActivityInfo(chargingSession.sessionId, AppConfig.timestamp()).enqueue(new Callback<ChargingActivityInfoResponse>() {
                @Override
                public void onResponse(Call<ChargingActivityInfoResponse> call, Response<ChargingActivityInfoResponse> response) {

                    if (response.isSuccessful()) {

                        Utils.printResponseTime(response);

                        // A body status of 200 plus a non-empty session id is needed before the
                        // screen hands off.
                        if (response.body().getStatus() == 200) {

                            Log.d("chargingActivityInfo", new Gson().toJson(response.body().getData()));

                            //check data exist
                            if (response.body().getData().getSessionId().length() > 0) {

                                // Copies the response field by field into a ChargingActivity,
                                // which is passed on as JSON.
                                ChargingActivity chargingActivity = new ChargingActivity();
                                chargingActivity.referNo = response.body().getData().getReferNo();
                                chargingActivity.stationName = response.body().getData().getStationName();
                                chargingActivity.stationAddress = response.body().getData().getStationAddress();
                                chargingActivity.port = response.body().getData().getPortName();
                                chargingActivity.level = response.body().getData().getLevel();
                                chargingActivity.sessionId = response.body().getData().getSessionId();
                                chargingActivity.kWhUsed = response.body().getData().getkWhUsed();
                                chargingActivity.startTime = response.body().getData().getStartDate();
                                chargingActivity.endTime = response.body().getData().getEndDate();
                                chargingActivity.duration = response.body().getData().getDuration();
                                chargingActivity.price = response.body().getData().getPortPrice();
                                chargingActivity.pricePerUnit = response.body().getData().getPortPriceUnit();
                                chargingActivity.cost = response.body().getData().getCost();
                                chargingActivity.transactionFee = response.body().getData().getTransactionFee();
                                chargingActivity.total = response.body().getData().getTotalAmount();
                                chargingActivity.currencyCode = response.body().getData().getCurrencyCode();
                                chargingActivity.currencySymbol = response.body().getData().getCurrencySymbol();
                                chargingActivity.feedbackId = response.body().getData().getFeedbackId();
                                chargingActivity.feedbackCount = response.body().getData().getFeedBackCount();
                                chargingActivity.feedbackComment = response.body().getData().getFeedBackComment();

                                progressBar.setVisibility(View.GONE);

                                Intent intent = new Intent(context, ChargingActivityInfoActivity.class);
                                // The receiving screen gets the whole object as one JSON string
                                // under the chargingActivity key.
                                intent.putExtra("chargingActivity", new Gson().toJson(chargingActivity));
                                context.startActivity(intent);
                                // This screen is finished, so going back from the summary does not
                                // return here.
                                ChargingSessionActivity.this.finish();

                            } else  {

                                // An empty session id keeps the user on this screen, showing the
                                // not-found panel with no Try Again.
                                imageViewError.setImageResource(R.drawable.ic_item_not_found);
                                textViewErrorTitle.setText(getString(R.string.item_not_found_in_charging_session));
                                textViewErrorDescription.setText(getString(R.string.item_not_found_in_charging_session_info));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                buttonTryAgain.setVisibility(View.GONE);
                                scrollView.setVisibility(View.GONE);
                                buttonStopCharging.setVisibility(View.GONE);
                            }

                        } else {

                            // The error paths mirror the other fetches but are not gated by a
                            // progress flag.
                            if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)) {
                                User.clear();
                                Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.account_not_exist));
                            } else {
                                imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                                textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                                textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                                buttonStopCharging.setVisibility(View.GONE);
                            }
                        }

                    } else {

                        // HTTP 401 clears the user and closes the screen through the
                        // session-expired alert.
                        if (response.code() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.server_failed));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                            buttonStopCharging.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ChargingActivityInfoResponse> call, Throwable t) {

                    // Shows the throwable's message, as the other fetches do.
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    textViewErrorDescription.setText(t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    buttonStopCharging.setVisibility(View.GONE);
                }
            });

        } else {

            // Offline: the network error panel is shown and no request is sent.
            imageViewError.setImageResource(R.drawable.ic_network_error);
            textViewErrorTitle.setText(getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));
            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            buttonStopCharging.setVisibility(View.GONE);
        }
    }

}
