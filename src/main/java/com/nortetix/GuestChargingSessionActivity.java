/*
 * Shows a guest's current charging session, fetched from the server, and lets the guest stop it
 * while it is charging. onCreate binds the views, starts one fetch with the progress and error
 * panels, and registers a receiver for port broadcasts; onResume starts a repeating silent fetch,
 * and onPause shuts it down. Each successful fetch replaces the shared chargingSession field,
 * which setData renders and actionButton uses to enable or disable the stop button. When the live
 * fetch returns no session after one was already known, a second request loads the finished
 * session by its id and marks it completed. The receiver patches the status from matching port
 * broadcasts and closes the screen on any other action.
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
import com.nortetix.API.ChargingSessionResponse;
import com.nortetix.Class.ChargingSession;
import com.nortetix.Class.Guest;
import com.nortetix.Class.Station;
import com.nortetix.Class.StationShort;
import com.nortetix.Task.WebSocketStop;
import com.nortetix.Utils.AppConfig;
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

public class GuestChargingSessionActivity extends AppCompatActivity {
   private ConstraintLayout constraintLayoutActionBarBackground, constraintLayoutActionBar, constraintLayoutError;
   private ImageButton imageButtonBack, imageButtonRefresh;
   private ScrollView scrollView;
   private ProgressBar progressBar;
   private ImageView imageViewError, imageViewGif;
   private TextView textViewErrorTitle, textViewErrorDescription, textViewLiveStatus, textViewStatus, textViewDuration, textViewMiles, textViewSOC, textViewKWH, textViewCost, textViewStationID, textViewStationName, textViewStationAddress;
   private Button buttonTryAgain, buttonStopCharging;
   private ApiInterface apiService;
   /**
    * Holds the session being shown. The fetch methods replace it with a new object, and the
    * receiver and stop dialog mutate it. The auto refresh does nothing until a fetch has given it
    * a non-null sessionId.
    */
   private ChargingSession chargingSession = new ChargingSession();
   /**
    * Executor of the current resume only; onResume replaces it and onPause shuts it down, so at
    * most one refresh chain runs while the screen is in front.
    */
   private ScheduledExecutorService worker;
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_guest_charging_session);
      
      constraintLayoutActionBarBackground = findViewById(R.id.constraintLayoutActionBarBackground);
      constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
      imageButtonBack = findViewById(R.id.imageButtonBack);
      imageButtonRefresh = findViewById(R.id.imageButtonRefresh);
      scrollView = findViewById(R.id.scrollView);
      progressBar = findViewById(R.id.progressBar);
      constraintLayoutError = findViewById(R.id.constraintLayoutError);
      imageViewError = findViewById(R.id.imageViewError);
      textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
      textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
      buttonTryAgain = findViewById(R.id.buttonTryAgain);
      imageViewGif = findViewById(R.id.imageViewGif);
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
      buttonStopCharging = findViewById(R.id.buttonStopCharging);
      
      apiService = ApiClient.getClient().create(ApiInterface.class);
      
      // Pushes the action bar down by the status bar height so its buttons are not drawn under the
      // status bar.
      ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
      layoutParams.topMargin = Utils.getStatusBarHeight(GuestChargingSessionActivity.this);
      constraintLayoutActionBar.setLayoutParams(layoutParams);
      
      // Starts with the error panel shown and the content hidden; the fetch at the end of onCreate
      // switches to the progress state at once when the device is online.
      progressBar.setVisibility(View.GONE);
      constraintLayoutError.setVisibility(View.VISIBLE);
      scrollView.setVisibility(View.GONE);
      buttonStopCharging.setVisibility(View.GONE);
      
      // Default animation; setData swaps it for a colour by state of charge on DC chargers.
      Glide.with(GuestChargingSessionActivity.this).asGif().load(R.drawable.charging).into(imageViewGif);
      
      imageButtonBack.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            onBackPressed();
         }
      });
      
      imageButtonRefresh.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            chargingSession(GuestChargingSessionActivity.this, true);
         }
      });
      
      buttonTryAgain.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            chargingSession(GuestChargingSessionActivity.this, true);
         }
      });
      
      // The action bar is transparent only when the content is scrolled exactly to the top
      // (scrollY 0), and gray at any other offset.
      scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
         @Override
         public void onScrollChanged() {
            if(scrollView.getScrollY() == 0)
               constraintLayoutActionBar.setBackgroundResource(R.drawable.action_bar_transparent);
            else
               constraintLayoutActionBar.setBackgroundResource(R.drawable.action_bar_gray);
         }
      });
      
      buttonStopCharging.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Acts only while the status is CHARGING, ignoring case, which matches actionButton
            // enabling the button only in that state.
            if (chargingSession.status.equalsIgnoreCase(AppConfig.CHARGING)) {
               new AlertDialog.Builder(GuestChargingSessionActivity.this, R.style.AlertDialogStyle).setCancelable(false).setMessage(getString(R.string.stop_charging_info)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                     dialog.cancel();
                     // The stop request names the session's station, refer number and port, and is
                     // sent together with the guest mobile number saved by the last live fetch.
                     StationShort stationShort = new StationShort();
                     stationShort.stationId = chargingSession.stationId;
                     stationShort.referNo = chargingSession.referNo;
                     
                     Station.Port port = new Station.Port();
                     port.id = chargingSession.portId;
                     
                     ChargerIssueRequest chargerIssueRequest = new ChargerIssueRequest(
                             GuestChargingSessionActivity.this,
                             0,
                             stationShort,
                             port,
                             "Stop Charging",
                             true);
                     new WebSocketStop(GuestChargingSessionActivity.this, chargingSession.stationId, chargingSession.referNo, chargingSession.portId, 0, Guest.mobile, chargerIssueRequest, true).start();
                  }
               }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                     // Choosing no re-renders the current data, which also reapplies the stop
                     // button state through actionButton.
                     setData(GuestChargingSessionActivity.this);
                  }
               }).show();
            }
         }
      });
      
      // The first fetch shows progress; the receiver is then registered for intents whose action
      // is this class's name, and RECEIVER_NOT_EXPORTED limits it to broadcasts sent from within
      // the app.
      chargingSession(GuestChargingSessionActivity.this, true);
      ContextCompat.registerReceiver(GuestChargingSessionActivity.this, broadcastReceiver, new IntentFilter(GuestChargingSessionActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
   }
   
   @Override
   public void onBackPressed() {
      // Back just closes this screen, with no confirmation even while charging.
      finish();
   }
   
   @Override
   protected void onResume() {
      super.onResume();
      
      // Every fetch sends DEVICE_TOKEN, so with an empty token the screen closes, and no refresh
      // chain is started.
      if (AppConfig.DEVICE_TOKEN.length() == 0)
         finish();
      else {
         AppConfig.CURRENT_CONTEXT = GuestChargingSessionActivity.this;
         // A new executor is created on each resume because onPause shut down the previous one,
         // and a shut-down executor rejects new tasks.
         final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
         worker = executor;
         
         Runnable task = new Runnable() {
            public void run() {
               // The next run is scheduled before the fetch, so an exception in the fetch cannot
               // end the refresh loop; the loop ends only when onPause shuts the executor down,
               // after which schedule throws and the chain stops. It is scheduled on this resume's
               // own executor, so a run left over from before a pause never joins a later chain.
               executor.schedule(this, AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL, TimeUnit.MILLISECONDS);
               // The refresh passes showProgress false, so on this background thread
               // chargingSession only checks connectivity and enqueues the call without touching
               // any view. Failed refreshes leave the last shown data in place.
               if (chargingSession.sessionId != null)
                  chargingSession(GuestChargingSessionActivity.this, false);
            }
         };
         
         // Start auto refresh
         worker.schedule(task, AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL, TimeUnit.MILLISECONDS);
      }
   }
   
   @Override
   protected void onPause() {
      super.onPause();
      
      // Stop auto refresh
      if (worker != null)
         worker.shutdown();
   }
   
   @Override
   protected void onDestroy() {
      super.onDestroy();
      
      // unregisterReceiver throws if the receiver is not registered; the exception is ignored so
      // that closing the screen cannot fail here.
      try {
         unregisterReceiver(broadcastReceiver);
      } catch (Exception e) {
      }
   }
   
   /**
    * Copies chargingSession into the views. Any exception inside the try stops the remaining views
    * from being filled, silently, but the stop button state and Guest.charging below are still
    * updated.
    */
   private void setData(Context context) {
      try {
         constraintLayoutActionBarBackground.setBackgroundResource(R.drawable.bg_contact_us);
         textViewLiveStatus.setText(Utils.portStatusForChargingSession(context, chargingSession.status));
         textViewStatus.setText(Utils.portStatusForChargingSession(context, chargingSession.status));
         // Duration is formatted by Utils.hHMMSS, and energy by Utils.kWhFormat followed by the
         // kWh unit string.
         textViewDuration.setText(Utils.hHMMSS(chargingSession.duration));
         textViewKWH.setText(Utils.kWhFormat(chargingSession.kWh) + " " + getString(R.string.kwh));
         
         // State of charge is shown only for DC chargers. chargerType is never null after a fetch,
         // because both fetch methods map null to an empty string, which takes the non-DC branch.
         if (chargingSession.chargerType.equalsIgnoreCase("DC")) {
            textViewSOC.setText(Utils.percentage(chargingSession.SOC) + "%");
            
            // Thresholds are exclusive. For example, SOC 80 is green, 75 falls through to yellow,
            // 50 to orange, and 25 or less is red.
            if (chargingSession.SOC > 75)
               Glide.with(GuestChargingSessionActivity.this).asGif().load(R.drawable.charging_green).into(imageViewGif);
            else if (chargingSession.SOC > 50)
               Glide.with(GuestChargingSessionActivity.this).asGif().load(R.drawable.charging_yellow).into(imageViewGif);
            else if (chargingSession.SOC > 25)
               Glide.with(GuestChargingSessionActivity.this).asGif().load(R.drawable.charging_orange).into(imageViewGif);
            else
               Glide.with(GuestChargingSessionActivity.this).asGif().load(R.drawable.charging_red).into(imageViewGif);
            
            textViewSOC.setVisibility(View.VISIBLE);
         } else {
            Glide.with(GuestChargingSessionActivity.this).asGif().load(R.drawable.charging).into(imageViewGif);
            textViewSOC.setVisibility(View.GONE);
         }
         // Miles are turned into a string, passed through Utils.distance, and placed into the
         // range-added format string.
         textViewMiles.setText(String.format(context.getString(R.string.range_added_s_mi), Utils.distance(String.valueOf(chargingSession.miles))));
         textViewCost.setText(AppConfig.currencySymbol() + Utils.currencyFormat(chargingSession.spent));
         textViewStationID.setText(": " + chargingSession.referNo);
         textViewStationName.setText(": " + chargingSession.stationName);
         
         // A null address still shows the leading colon, so the row keeps the same look as the
         // others.
         if (chargingSession.address != null)
            textViewStationAddress.setText(": " + chargingSession.address);
         else
            textViewStationAddress.setText(": ");
      } catch (Exception e) {
      }
      
      actionButton();
      
      // Keeps the static Guest.charging flag in step with whether the shown session is CHARGING,
      // on every render, including renders triggered by broadcasts.
      if (chargingSession.status.equalsIgnoreCase(AppConfig.CHARGING))
         Guest.charging = true;
      else
         Guest.charging = false;
   }
   
   /**
    * Resets the button to gray, disabled and showing the stop text first, so any status other than
    * CHARGING leaves it disabled. Only CHARGING turns it red and enabled; any exception is
    * swallowed and leaves whatever state was set before it.
    */
   public void actionButton() {
      try {
         buttonStopCharging.setBackgroundColor(ContextCompat.getColor(this, R.color.colorButtonDarkGray));
         buttonStopCharging.setEnabled(false);
         buttonStopCharging.setText(getString(R.string.stop_charging));
         
         if (chargingSession.status.equalsIgnoreCase(AppConfig.CHARGING)) {
            buttonStopCharging.setBackgroundColor(ContextCompat.getColor(this, R.color.colorButtonRed));
            buttonStopCharging.setEnabled(true);
         }
      } catch (Exception e) {
      }
   }
   
   /**
    * Fetches the guest's live session using DEVICE_TOKEN and a timestamp. With showProgress true
    * it drives the full-screen states: progress, then content or an error panel chosen by the
    * outcome. With false it changes views only through setData on success, so it can run from the
    * refresh thread.
    */
   private void chargingSession(Context context, boolean showProgress) {
      if (Utils.isOnline(context)) {
         if (showProgress) {
            constraintLayoutActionBarBackground.setBackground(null);
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            buttonTryAgain.setVisibility(View.VISIBLE);
            buttonStopCharging.setVisibility(View.GONE);
         }
         
         Call<ChargingSessionResponse> chargingSessionResponseCall = apiService.guestChargingSession(AppConfig.DEVICE_TOKEN, AppConfig.timestamp());
         chargingSessionResponseCall.enqueue(new Callback<ChargingSessionResponse>() {
            @Override
            public void onResponse(Call<ChargingSessionResponse> call, Response<ChargingSessionResponse> response) {
               if (response.isSuccessful()) {
                  Utils.printResponseTime(response);
                  
                  // HTTP success is not enough; the payload's own status must also be 200 before
                  // the data is used.
                  if (response.body().getStatus() == 200) {
                     Log.d("chargingSession", new Gson().toJson(response.body().getData()));
                     
                     // A non-empty session id means a live session. Its fields are copied into a
                     // new ChargingSession rather than into the old one, so no stale value, such
                     // as a status from a broadcast, survives the refresh.
                     if (response.body().getData().getSessionId().length() > 0) {
                        chargingSession = new ChargingSession();
                        chargingSession.sessionId = response.body().getData().getSessionId();
                        chargingSession.chargerType = response.body().getData().getChargerType() == null ? "" : response.body().getData().getChargerType();
                        chargingSession.SOC = response.body().getData().getSOC() == null ? 0 : response.body().getData().getSOC();
                        chargingSession.kWh = response.body().getData().getkWh();
                        chargingSession.duration = response.body().getData().getDuration();
                        chargingSession.spent = response.body().getData().getSpent();
                        chargingSession.miles = response.body().getData().getMiles();
                        chargingSession.portId = response.body().getData().getPortId();
                        // The live status comes from the status notification inside the data, not
                        // from the top-level response.
                        chargingSession.status = response.body().getData().getStatusNotification().getStatus();
                        chargingSession.stationId = response.body().getData().getStation().getStationId();
                        chargingSession.referNo = response.body().getData().getStation().getReferNo();
                        chargingSession.stationName = response.body().getData().getStation().getStationName();
                        chargingSession.address = response.body().getData().getStation().getAddress();
                        chargingSession.stationType = response.body().getData().getStation().getStationType();
                        // The phone number from the response is kept in the static Guest.mobile;
                        // the stop dialog sends it with the stop request.
                        Guest.mobile = response.body().getData().getPhone();
                        
                        // setData runs before the panels are switched, so the content is already
                        // filled when it becomes visible.
                        setData(context);
                        
                        // Only a fetch that showed progress switches the panels back to the
                        // content; a silent refresh leaves the visibility as it was.
                        if (showProgress) {
                           progressBar.setVisibility(View.GONE);
                           constraintLayoutError.setVisibility(View.GONE);
                           buttonTryAgain.setVisibility(View.GONE);
                           scrollView.setVisibility(View.VISIBLE);
                           buttonStopCharging.setVisibility(View.VISIBLE);
                        }
                     } else if (chargingSession.sessionId != null && chargingSession.sessionId.length() > 0) {
                        // The live session has ended: load the finished one by its id
                        chargingSessionBasedOnSessionId(context, showProgress);
                     }  else {
                        // Reached when there is no live session and none was known before, such as
                        // on first load with nothing charging. The "not found" panel appears
                        // without the try-again button.
                        if (showProgress) {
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
                     // The payload status is not 200. The try-again button is not touched here, so
                     // it stays visible from the progress step.
                     if (showProgress) {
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
                  // HTTP-level failure is shown with the server-failed title and the generic
                  // description.
                  if (showProgress) {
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
            public void onFailure(Call<ChargingSessionResponse> call, Throwable t) {
               // Network or parsing failure; the exception message is shown as the description.
               if (showProgress) {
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
         // Offline with no request sent. With showProgress false, an offline refresh is a silent
         // no-op.
         if (showProgress) {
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
    * Loads a finished session by the id kept in the current chargingSession, and is called when
    * the live fetch comes back empty. The result replaces chargingSession with the same sessionId,
    * so each later refresh again finds the live session empty and the id known, and reloads this
    * finished session.
    */
   private void chargingSessionBasedOnSessionId(Context context, boolean showProgress) {
      if (Utils.isOnline(context)) {
         if (showProgress) {
            constraintLayoutActionBarBackground.setBackground(null);
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            buttonTryAgain.setVisibility(View.VISIBLE);
            buttonStopCharging.setVisibility(View.GONE);
         }
         
         // Sends the stored sessionId instead of DEVICE_TOKEN; it must still be non-null, which
         // the caller checks before calling.
         Call<ChargingSessionResponse> chargingSessionResponseCall = apiService.guestChargingSessionBasedOnSessionId(chargingSession.sessionId, AppConfig.timestamp());
         chargingSessionResponseCall.enqueue(new Callback<ChargingSessionResponse>() {
            @Override
            public void onResponse(Call<ChargingSessionResponse> call, Response<ChargingSessionResponse> response) {
               if (response.isSuccessful()) {
                  Utils.printResponseTime(response);
                  
                  if (response.body().getStatus() == 200) {
                     Log.d("chargingSession", new Gson().toJson(response.body().getData()));
                     
                     if (response.body().getData().getSessionId().length() > 0) {
                        chargingSession = new ChargingSession();
                        chargingSession.sessionId = response.body().getData().getSessionId();
                        chargingSession.chargerType = response.body().getData().getChargerType() == null ? "" : response.body().getData().getChargerType();
                        chargingSession.SOC = response.body().getData().getSOC() == null ? 0 : response.body().getData().getSOC();
                        chargingSession.kWh = response.body().getData().getkWh();
                        chargingSession.duration = response.body().getData().getDuration();
                        chargingSession.spent = response.body().getData().getSpent();
                        chargingSession.miles = response.body().getData().getMiles();
                        chargingSession.portId = response.body().getData().getPortId();
                        // The status is forced to COMPLETED whatever the server holds, so setData
                        // disables the stop button and sets Guest.charging to false. Unlike the
                        // live fetch, Guest.mobile is left unchanged here.
                        chargingSession.status = AppConfig.COMPLETED;
                        chargingSession.stationId = response.body().getData().getStation().getStationId();
                        chargingSession.referNo = response.body().getData().getStation().getReferNo();
                        chargingSession.stationName = response.body().getData().getStation().getStationName();
                        chargingSession.address = response.body().getData().getStation().getAddress();
                        chargingSession.stationType = response.body().getData().getStation().getStationType();
                        
                        setData(context);
                        
                        if (showProgress) {
                           progressBar.setVisibility(View.GONE);
                           constraintLayoutError.setVisibility(View.GONE);
                           buttonTryAgain.setVisibility(View.GONE);
                           scrollView.setVisibility(View.VISIBLE);
                           buttonStopCharging.setVisibility(View.VISIBLE);
                        }
                     } else {
                        // The server has no data for this id; the "not found" panel is shown only
                        // when progress was shown.
                        if (showProgress) {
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
                     if (showProgress) {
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
                  if (showProgress) {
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
            public void onFailure(Call<ChargingSessionResponse> call, Throwable t) {
               if (showProgress) {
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
         if (showProgress) {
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
    * Receives the app's own port broadcasts and patches only the status of the shown session
    * before re-rendering. Any action other than the two port updates, or any exception while
    * reading the extras or parsing, such as a missing extra, closes the screen.
    */
   BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         if (intent.getAction().equals(GuestChargingSessionActivity.class.getName())) {
            try {
               // PORT_UPDATE carries a JSON list of ports for a station; it is used only when its
               // referNo matches the shown station, ignoring case.
               if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.PORT_UPDATE)) {
                  if (intent.getExtras().getString("referNo").equalsIgnoreCase(chargingSession.referNo)) {
                     ArrayList<com.nortetix.Class.Station.Port> portArrayList = new Gson().fromJson(intent.getExtras().getString("ports"), new TypeToken<ArrayList<com.nortetix.Class.Station.Port>>() {
                     }.getType());
                     
                     // Copies the status of the first port whose id equals the session's port,
                     // then stops looking; with no matching port nothing changes.
                     for (int i = 0; i < portArrayList.size(); i++) {
                        if (portArrayList.get(i).id == chargingSession.portId) {
                           chargingSession.status = portArrayList.get(i).status;
                           setData(GuestChargingSessionActivity.this);
                           break;
                        }
                     }
                  }
               } else if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.PORT_STATUS_UPDATE)) {
                  // PORT_STATUS_UPDATE names a single port, so both the station referNo and the
                  // portId must match before its status is applied.
                  if (intent.getExtras().getString("referNo").equalsIgnoreCase(chargingSession.referNo) && intent.getExtras().getInt("portId") == chargingSession.portId) {
                     chargingSession.status = intent.getExtras().getString("status");
                     setData(GuestChargingSessionActivity.this);
                  }
               } else {
                  finish();
               }
            } catch (Exception e) {
               finish();
            }
         }
      }
   };
}
