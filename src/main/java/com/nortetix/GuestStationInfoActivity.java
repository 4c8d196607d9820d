/*
 * Shows a guest the details of one station, whose id comes from the launching intent, and keeps
 * its port grid current while the screen is visible. onCreate binds the views, sends the detail
 * request and registers a private broadcast receiver. A successful response replaces the shared
 * station and stationShort fields, and setStationDetails fills the views from them. Ports are
 * refreshed in three ways: the refresh button's active-transaction request, a poller that onResume
 * starts and onPause shuts down, and broadcasts carrying this station's referNo. The screen always
 * shows one of three panels (progress, error or content), and every path switches all three
 * together.
 */
package com.nortetix;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.OCPPActiveTransactionResponse;
import com.nortetix.API.StationDetailsResponse;
import com.nortetix.Adapter.PortAdapter;
import com.nortetix.Adapter.StationSliderPagerAdapter;
import com.nortetix.Class.Guest;
import com.nortetix.Class.Station;
import com.nortetix.Class.StationShort;
import com.nortetix.Custom.CustomView;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.AutoRefresh;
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
 * Several paths read the station and stationShort fields: the detail callback, the refresh
 * callback, the receiver and the poller. Each port change shown here builds a new PortAdapter and
 * sets it on the grid, rather than changing the data of the existing adapter.
 */
public class GuestStationInfoActivity extends AppCompatActivity {
    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack, imageButtonNavigate, imageButtonRefresh;
    private TextView textViewTitle, textViewErrorTitle, textViewErrorDescription, textViewStationImageCount, textViewStationId, textViewStationName, textViewAddress, textViewAccessibilityTime, textViewOwnedBy, textViewOperatedBy, textViewParkingPrice, textViewParkingPriceDescription, textViewADAStatus, textViewTransactionFee, textViewNote, textViewStationTC;
    private NestedScrollView scrollView;
    private ConstraintLayout constraintLayoutError, constraintLayoutStationRating;
    private ProgressBar progressBar;
    private ImageView imageViewError, imageViewOwnedBy, imageViewOperatedBy;
    private Button buttonTryAgain;
    private ViewPager2 viewPagerSlider;
    private StationSliderPagerAdapter stationSliderPagerAdapter;
    private RecyclerView recyclerViewPort;
    private PortAdapter portAdapter;
    private GridLayoutManager gridLayoutManager;

    private ApiInterface apiService;
    /**
     * Holds the executor started by the most recent onResume, so onPause shuts down exactly that
     * one.
     */
    private ScheduledExecutorService worker;

    /**
     * Starts as an empty Station, so the slider and port adapters built in onCreate get its images
     * and ports before any response. It is replaced with a new object, not modified, when details
     * load.
     */
    private Station station = new Station();
    /**
     * Passed into every PortAdapter built here, and rebuilt from station after details load so the
     * two stay consistent.
     */
    private StationShort stationShort = new StationShort();
    /**
     * The detail request and the poller use this value. The refresh request instead uses
     * station.stationId from the loaded details.
     */
    private int stationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_station_info);

        // Basic Details
        try {
            // Bundle.getInt returns 0 for a missing key. Only missing extras throw here, and the
            // catch closes the activity. finish only marks the activity to close, so the rest of
            // onCreate still runs with stationId at 0.
            stationId = getIntent().getExtras().getInt("stationId");
        } catch (Exception e) {
            onBackPressed();
        }

        // Initialize
        {
            constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
            imageButtonBack = findViewById(R.id.imageButtonBack);
            textViewTitle = findViewById(R.id.textViewTitle);

            progressBar = findViewById(R.id.progressBar);
            constraintLayoutError = findViewById(R.id.constraintLayoutError);
            imageViewError = findViewById(R.id.imageViewError);
            textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
            textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
            buttonTryAgain = findViewById(R.id.buttonTryAgain);

            scrollView = findViewById(R.id.scrollView);

            viewPagerSlider = findViewById(R.id.viewPagerSlider);
            textViewStationImageCount = findViewById(R.id.textViewStationImageCount);

            textViewStationId = findViewById(R.id.textViewStationId);
            constraintLayoutStationRating = findViewById(R.id.constraintLayoutStationRating);
            textViewStationName = findViewById(R.id.textViewStationName);
            textViewAddress = findViewById(R.id.textViewAddress);

            textViewAccessibilityTime = findViewById(R.id.textViewAccessibilityTime);

            textViewOwnedBy = findViewById(R.id.textViewOwnedBy);
            imageViewOwnedBy = findViewById(R.id.imageViewOwnedBy);
            textViewOperatedBy = findViewById(R.id.textViewOperatedBy);
            imageViewOperatedBy = findViewById(R.id.imageViewOperatedBy);

            imageButtonNavigate = findViewById(R.id.imageButtonNavigate);
            imageButtonRefresh = findViewById(R.id.imageButtonRefresh);
            recyclerViewPort = findViewById(R.id.recyclerViewPort);

            textViewParkingPrice = findViewById(R.id.textViewParkingPrice);
            textViewParkingPriceDescription = findViewById(R.id.textViewParkingPriceDescription);

            textViewADAStatus = findViewById(R.id.textViewADAStatus);

            textViewTransactionFee = findViewById(R.id.textViewTransactionFee);

            textViewNote = findViewById(R.id.textViewNote);
            textViewStationTC = findViewById(R.id.textViewStationTC);

            // Api Service
            apiService = ApiClient.getClient().create(ApiInterface.class);

            // Action Bar
            ConstraintLayout.LayoutParams actionBarLayoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
            // Moves the custom action bar down by the status bar height so its contents clear the
            // status bar area.
            actionBarLayoutParams.topMargin = Utils.getStatusBarHeight(this); // Status Bar height
            constraintLayoutActionBar.setLayoutParams(actionBarLayoutParams);

            // Initial visibility
            progressBar.setVisibility(View.GONE);
            // The error panel is visible first. getStationDetails, called later in onCreate, then
            // switches to the progress bar when online, or fills this panel with the offline
            // message.
            constraintLayoutError.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }

        // Station Slider
        stationSliderPagerAdapter = new StationSliderPagerAdapter(this, station.images);
        // This first adapter shows the placeholder station's images. setStationDetails later sets
        // a new adapter built from the loaded list.
        viewPagerSlider.setAdapter(stationSliderPagerAdapter);

        viewPagerSlider.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // ViewPager2 positions start at 0, so the label adds 1: the third of five images
                // reads 3 and 5 through i_of_n. station is read when the callback runs, so after a
                // load the total is the new station's image count.
                textViewStationImageCount.setText(String.format(getString(R.string.i_of_n), position + 1, station.images.size()));
            }
        });

        // Before any data arrives, the label shows position 0 against the placeholder's count.
        // setStationDetails rewrites or hides it.
        textViewStationImageCount.setText(String.format(getString(R.string.i_of_n), 0, station.images.size()));

        // RecyclerView
        portAdapter = new PortAdapter(this, stationShort, station.ports, true);
        // Ports are laid out three per row. The grid starts with the placeholder's ports and
        // receives a new adapter on every port update.
        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerViewPort.setLayoutManager(gridLayoutManager);
        recyclerViewPort.hasFixedSize();
        recyclerViewPort.setAdapter(portAdapter);

        // Back Button
        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Action Bar Background Color
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The bar is transparent only at scroll offset 0. Any offset, even one pixel,
                // switches it to the gray background.
                if (scrollView.getScrollY() == 0) {
                    constraintLayoutActionBar.setBackgroundResource(R.drawable.action_bar_transparent);
                } else {
                    constraintLayoutActionBar.setBackgroundResource(R.drawable.action_bar_gray);
                }
            }
        });

        // Navigation
        imageButtonNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both coordinates must be non-empty. They are joined as strings, so latitude 40.1
                // and longitude -74.2 give q=40.1,-74.2.
                if (station.latitude.length() > 0 && station.longitude.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + station.latitude + "," + station.longitude));
                    // Without an app that handles the navigation URI, a snackbar says so.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Alert.snackbarOk(v, getString(R.string.no_navigation_app));
                    }
                } else {
                    Alert.snackbarOk(v, getString(R.string.geo_coordinates_not_available));
                }
            }
        });

        // Refresh
        imageButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches current port and transaction state. The grid changes only when the reply
                // lists at least one port.
                ocppActiveTransaction(GuestStationInfoActivity.this);
            }
        });

        // Try Again
        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the full detail load, with the same panel changes as the first attempt
                // in onCreate.
                getStationDetails(GuestStationInfoActivity.this);
            }
        });

        // Call API
        getStationDetails(this);

        // Broadcast
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(GuestStationInfoActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Closing only finishes this activity. The back button and a failure to read the extras both
     * come here.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen closes when there is no device token or when Guest.charging is true. On any
        // other resume, it records itself in AppConfig.CURRENT_CONTEXT and starts a new poller.
        if (AppConfig.DEVICE_TOKEN.length() == 0) {
            finish();
        } else if (Guest.charging) {
            finish();
        } else {
            AppConfig.CURRENT_CONTEXT = GuestStationInfoActivity.this;

            // Scheduler
            final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            worker = executor;
            Runnable queryPortStatusRepeatedly = new Runnable() {
                @Override
                public void run() {
                    // Re-arms itself before doing any work, so a slow or throwing refresh call
                    // never stops the chain; the next poll is always one interval later. It
                    // re-arms on this resume's own executor, so the chain ends when onPause shuts
                    // that executor down, after which this schedule call is rejected, and a run
                    // left over from before a pause never joins a later chain.
                    executor.schedule(this, AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL, TimeUnit.MILLISECONDS);
                    // station.referNo stays null until details load. Until then, each run only
                    // re-arms and makes no refresh call.
                    if (station.referNo != null) {
                        AutoRefresh.ocppActiveTransaction(stationId, station.referNo, 0, false);
                    }
                }
            };
            // The first poll waits one full interval after the resume; it does not run right away.
            worker.schedule(queryPortStatusRepeatedly, AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // worker is null if no resume has started a poller, for example when onResume closed the
        // screen for a missing token. By default, shutdown still lets an already scheduled delayed
        // run fire. That run's first step, re-arming, is rejected and throws, so it ends before
        // calling AutoRefresh.
        if (worker != null) {
            worker.shutdown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregisterReceiver, such as for a receiver that is not
            // registered, is caught and ignored, so onDestroy completes either way.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * When Utils.isOnline reports a connection, the progress bar shows while the request runs.
     * Content shows on status 200; otherwise the error panel shows, with an image and text chosen
     * by the kind of failure.
     */
    private void getStationDetails(Context context) {
        if (Utils.isOnline(this)) {

            // Show Progress
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);

            // Retrofit on Android delivers these callbacks on the main thread, which is why they
            // can change views directly. Success depends on the status field in the body, not only
            // on the HTTP code.
            apiService.getGuestStationDetails(stationId, AppConfig.DEVICE_TOKEN, AppConfig.ORG_ID, AppConfig.timestamp()).enqueue(new Callback<StationDetailsResponse>() {
                @Override
                public void onResponse(Call<StationDetailsResponse> call, Response<StationDetailsResponse> response) {
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        try {
                            // A null body throws inside this try, and the catch shows
                            // server_failed. HTTP success with any status other than 200 shows
                            // somthing_went_wrong instead.
                            if (response.body().getStatus() == 200) {

                                // Station Details
                                station = new Station(response.body().getData());
                                stationShort = new StationShort(station);
                                setStationDetails(); // Set Details in View

                                // Hide Progress and Show Station Details
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                scrollView.setVisibility(View.VISIBLE);

                            } else {
                                {
                                    // The server answered but reported a status other than 200.
                                    // The description stays the generic info text.
                                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                                    textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                                    textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));

                                    // Show Error
                                    progressBar.setVisibility(View.GONE);
                                    constraintLayoutError.setVisibility(View.VISIBLE);
                                    scrollView.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.server_failed));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));

                            // Show Error
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-2xx HTTP response gets the same server_failed message as an
                        // unreadable body.
                        imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                        textViewErrorTitle.setText(getString(R.string.server_failed));
                        textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));

                        // Show Error
                        progressBar.setVisibility(View.GONE);
                        constraintLayoutError.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<StationDetailsResponse> call, Throwable t) {
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    // The throwable's own message, such as timeout or connection error text,
                    // becomes the description.
                    textViewErrorDescription.setText(t.getMessage());

                    // Show Error
                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                }
            });
        } else {
            // No request is sent while offline. The Try Again button in this panel is the way to
            // retry.
            imageViewError.setImageResource(R.drawable.ic_network_error);
            textViewErrorTitle.setText(getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));

            // Show Error
            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * The request uses station.stationId, so before details load it sends whatever the placeholder
     * Station holds. A modal progress indicator from Alert covers the request, and both callbacks
     * hide it first.
     */
    private void ocppActiveTransaction(Context context) {
        if (Utils.isOnline(context)) {
            // Show Progress
            Alert.showProgress(context);

            apiService.guestOcppActiveTransaction(station.stationId, AppConfig.DEVICE_TOKEN, AppConfig.ORG_ID, AppConfig.timestamp()).enqueue(new Callback<OCPPActiveTransactionResponse>() {
                @Override
                public void onResponse(Call<OCPPActiveTransactionResponse> call, Response<OCPPActiveTransactionResponse> response) {
                    // Hide Progress
                    Alert.hideProgress();

                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        if (response.body().getStatus() == 200) {
                            // Ports
                            ArrayList<Station.Port> ports = new ArrayList<Station.Port>();
                            // Only ports are read from the reply. Other station fields keep the
                            // values from the detail load.
                            ArrayList<OCPPActiveTransactionResponse.Data.Port> responsePort = response.body().getData().getPorts();
                            // Logs the raw port list as JSON for debugging.
                            Log.d("ocppActiveTransaction", new Gson().toJson(responsePort));
                            // A port without a connector or an active transaction keeps the
                            // Station.Port defaults for those fields.
                            for (int i = 0; i < responsePort.size(); i++) {

                                Station.Port port = new Station.Port();
                                port.id = responsePort.get(i).getId();
                                if (responsePort.get(i).getConnector() != null) {
                                    port.connectorType = responsePort.get(i).getConnector().getName();
                                    // A missing display name falls back to the literal label
                                    // J1772. connectorType takes the connector name as given.
                                    port.connectorName = responsePort.get(i).getConnector().getDisplayName() == null ? "J1772" : responsePort.get(i).getConnector().getDisplayName();
                                }
                                port.portPrice = responsePort.get(i).getPortPrice();
                                port.portPriceUnit = responsePort.get(i).getPortPriceUnit();
                                port.status = responsePort.get(i).getStatus().getStatus();
                                if (responsePort.get(i).getActiveTransaction() != null) {
                                    port.activeTransactionStatus = responsePort.get(i).getActiveTransaction().getStatus();
                                    port.activeTransactionFlag = responsePort.get(i).getActiveTransaction().getFlag();
                                }
                                // A null reservation id is stored as an empty string.
                                port.reservationId = responsePort.get(i).getReservationId() == null ? "" : responsePort.get(i).getReservationId();

                                ports.add(port);
                            }
                            // An empty reply leaves the current grid as it is instead of clearing
                            // it. A non-empty one replaces station.ports, and the grid gets a new
                            // adapter built from it.
                            if (ports.size() > 0) {
                                station.ports = ports;
                                portAdapter = new PortAdapter(GuestStationInfoActivity.this, stationShort, station.ports, true);
                                recyclerViewPort.setAdapter(portAdapter);
                                portAdapter.notifyDataSetChanged();
                            }

                        } else {
                            // Server-side rejections appear as a dialog. Transport failures and
                            // the offline case appear as a snackbar anchored on the refresh
                            // button.
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<OCPPActiveTransactionResponse> call, Throwable t) {
                    Alert.hideProgress(); // Hide Progress
                    Alert.snackbarOk(imageButtonRefresh, getString(R.string.server_failed));
                }
            });
        } else {
            Alert.snackbarOk(imageButtonRefresh, getString(R.string.no_internet_connection));
        }
    }

    /**
     * Fills every content view from station. The whole body sits in one try with an empty catch,
     * so an exception at any step leaves the remaining views as they were.
     */
    private void setStationDetails() {
        try {
            // Action Bar
            imageButtonBack.setImageResource(R.drawable.ic_back_white_with_border);
            textViewTitle.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));

            // Station Id
            textViewStationId.setText(station.referNo);
            // Rating
            constraintLayoutStationRating.addView(CustomView.rating(this, station.rating));

            // Station Name
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // fromHtml renders any markup in the name. FROM_HTML_MODE_LEGACY on API 24 and
                // above behaves like the single-argument form used on older versions.
                textViewStationName.setText(Html.fromHtml(station.stationName, Html.FROM_HTML_MODE_LEGACY));
            } else {
                textViewStationName.setText(Html.fromHtml(station.stationName));
            }

            // Station Address
            textViewAddress.setVisibility(View.GONE);
            if (station.stationAddress != null) {
                if (station.stationAddress.length() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        textViewAddress.setText(Html.fromHtml(station.stationAddress, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        textViewAddress.setText(Html.fromHtml(station.stationAddress));
                    }
                    textViewAddress.setVisibility(View.VISIBLE);
                }
            }

            // Navigation
            imageButtonNavigate.setVisibility(View.GONE);
            // Uses the same coordinate check as the navigate click handler, so the button is
            // visible exactly when tapping it can build a navigation URI.
            if (station.latitude.length() > 0 && station.longitude.length() > 0) {
                imageButtonNavigate.setVisibility(View.VISIBLE);
            }

            // Station Image
            if (station.images.size() > 0) {
                textViewStationImageCount.setText(String.format(getString(R.string.i_of_n), 1, station.images.size()));
            } else {
                textViewStationImageCount.setVisibility(View.GONE);
                viewPagerSlider.setBackgroundResource(R.drawable.station_info);
            }
            // A new adapter is needed because the one from onCreate holds the placeholder
            // station's list.
            stationSliderPagerAdapter = new StationSliderPagerAdapter(this, station.images);
            viewPagerSlider.setAdapter(stationSliderPagerAdapter);
            stationSliderPagerAdapter.notifyDataSetChanged();

            // Accessibility Time
            textViewAccessibilityTime.setText(String.format(getString(R.string.accessibility_time_s), station.accessibilityTime));
            // The text is set first and then hidden when the time string is empty.
            if (station.accessibilityTime.length() == 0) {
                textViewAccessibilityTime.setVisibility(View.GONE);
            }

            // Station Owned by
            if (station.ownedBy != null && station.ownedBy.length() > 0) {
                // Glide uses ownedBy as the image source and shows logo_operated_by while loading
                // and if loading fails. When the value is empty or null, the view keeps whatever
                // its layout defines.
                Glide.with(this)
                        .load(station.ownedBy)
                        .placeholder(R.drawable.logo_operated_by)
                        .error(R.drawable.logo_operated_by)
                        .into(imageViewOwnedBy);
            }

            // Station Operated by
            if (station.operatedBy != null && station.operatedBy.length() > 0) {
                Glide.with(this)
                        .load(station.operatedBy)
                        .placeholder(R.drawable.logo_operated_by)
                        .error(R.drawable.logo_operated_by)
                        .into(imageViewOperatedBy);
            }

            // Station Port
            portAdapter = new PortAdapter(this, stationShort, station.ports, true);
            // The adapter gets the new stationShort and ports, which replaces the placeholder grid
            // built in onCreate.
            recyclerViewPort.setAdapter(portAdapter);
            portAdapter.notifyDataSetChanged();

            // Station Parking Price
            if (station.parkingPrice > 0) {
                textViewParkingPrice.setText(Utils.currencySymbol(station.currencyCode, station.currencySymbol) + Utils.currencyFormat(station.parkingPrice) + "/" + station.parkingType);
                // The description appears only when the notes are non-null and non-empty.
                // Otherwise it is hidden.
                if (station.parkingPriceNotes != null) {
                    if (station.parkingPriceNotes.length() > 0) {
                        textViewParkingPriceDescription.setText(station.parkingPriceNotes);
                    } else {
                        textViewParkingPriceDescription.setVisibility(View.GONE);
                    }
                } else {
                    textViewParkingPriceDescription.setVisibility(View.GONE);
                }
            } else {
                textViewParkingPrice.setText(getString(R.string.free));
                textViewParkingPriceDescription.setVisibility(View.GONE);
            }

            // ADA
            textViewADAStatus.setText(station.ada);

            // The fee text is built and then hidden at once, so it does not appear on this screen.
            textViewTransactionFee.setText(String.format(getString(R.string.transaction_fee_s), Utils.currencySymbol(station.currencyCode, station.currencySymbol) + Utils.currencyFormat(station.transactionFee)));
            textViewTransactionFee.setVisibility(View.GONE);

            // Note
            if (station.note.length() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textViewNote.setText("* " + Html.fromHtml(station.note, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textViewNote.setText("* " + Html.fromHtml(station.note));
                }
            } else {
                textViewNote.setVisibility(View.GONE);
            }

            // T&C
            textViewStationTC.setText(String.format(getString(R.string.s_station_tc), getString(R.string.app_name)));
        } catch (Exception e) {

        }
    }

    //-------------------------
    //         Receiver
    //-------------------------

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered in onCreate with an action equal to this class name and
            // as not exported, so only broadcasts sent from inside the app with that action arrive
            // here.
            if (intent.getAction().equals(GuestStationInfoActivity.class.getName())) {
                try {
                    // A missing extra throws into the catch, which closes the screen.
                    // CHARGING_IN_PROGRESS and unknown actions also close it. Only the two port
                    // actions can leave the screen open.
                    if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.PORT_UPDATE)) {
                        // Broadcasts for other stations are ignored by comparing referNo without
                        // regard to case. Before details load, station.referNo is null, and
                        // equalsIgnoreCase(null) returns false.
                        if (intent.getExtras().getString("referNo").equalsIgnoreCase(station.referNo)) {
                            // The ports extra is a JSON array string. Gson turns it into
                            // Station.Port objects, which replace the whole list.
                            ArrayList<Station.Port> ports = new Gson().fromJson(intent.getExtras().getString("ports"), new TypeToken<ArrayList<Station.Port>>() {
                            }.getType());

                            // Update Ports
                            station.ports = ports;
                            portAdapter = new PortAdapter(GuestStationInfoActivity.this, stationShort, station.ports, true);
                            recyclerViewPort.setAdapter(portAdapter);
                            portAdapter.notifyDataSetChanged();
                        }
                    } else if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.PORT_STATUS_UPDATE)) {
                        if (intent.getExtras().getString("referNo").equalsIgnoreCase(station.referNo)) {
                            // Finds the first port whose id equals portId, changes only its
                            // status, rebuilds the adapter and returns. If no port matches,
                            // nothing changes.
                            for (int i = 0; i < station.ports.size(); i++) {
                                if (intent.getExtras().getInt("portId") == station.ports.get(i).id) {
                                    Station.Port changePort = station.ports.get(i);
                                    changePort.status = intent.getExtras().getString("status");
                                    station.ports.set(i, changePort);
                                    portAdapter = new PortAdapter(GuestStationInfoActivity.this, stationShort, station.ports, true);
                                    recyclerViewPort.setAdapter(portAdapter);
                                    portAdapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    } else if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.CHARGING_IN_PROGRESS)) {
                        // A charging notice closes the screen, and so does any unrecognized
                        // action.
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
}
