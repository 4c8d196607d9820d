/*
 * Shows the stations near a point and the ports of each, with a header naming that point. onCreate
 * wires the views, asks for fine-location permission, takes a fix from GPSTracker,
 * reverse-geocodes it into the header and sends latLng to the station API. The response rows are
 * folded into Station objects, each with its Port list, inside stationList; StationAdapter holds
 * that same list, so it is only ever changed in place. When no fix is available, alertGPSSettings
 * starts a Play Services settings check, and its result returns through onActivityResult. A
 * broadcast whose action is this class name can replace the point and refetch, or swap one
 * station's ports.
 */
package com.nortetix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.StationListResponse;
import com.nortetix.Adapter.StationAdapter;
import com.nortetix.Class.LatLng;
import com.nortetix.Class.Station;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.DataProcessor;
import com.nortetix.Utils.GPSTracker;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * LocationListener and the GoogleApiClient callbacks are implemented here, but only
 * onLocationChanged has a body. The other callbacks are empty because googleApiClient serves only
 * to gate the settings prompt, not to deliver fixes.
 */
public class NearMeActivity extends AppCompatActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Its top margin is set to the status bar height in onCreate, so the bar is pushed down by
     * that amount.
     */
    private ConstraintLayout constraintLayoutActionBar;
    private ImageView imageButtonBack, imageButtonCurrentLocation;
    private TextView textViewLocation;
    private ProgressBar progressBarNearestStation;
    private RecyclerView recyclerViewNearestStation;


    /**
     * The point that stations are queried for. It is replaced by a GPSTracker fix, by
     * onLocationChanged, or by an ACTIVITY_RESULT broadcast. getGeocoderAddress reads this field
     * directly, so it must be assigned before getLocality is called.
     */
    private LatLng latLng = new LatLng();
    /**
     * The adapter holds this exact instance, and the response and broadcast handlers clear, add to
     * and set it in place. Assigning a new list after the adapter is built would leave the adapter
     * showing stale rows.
     */
    private ArrayList<Station> stationList = new ArrayList<>();
    private StationAdapter stationAdapter;
    private DataProcessor dataProcessor;
    private ApiInterface apiService;
    /**
     * Non-null means a settings check has already been started, and alertGPSSettings does nothing
     * while it is set. onActivityResult clears it when the prompt is declined, and
     * gpsBroadcastReceiver clears it when GPS turns off, so the next lookup can prompt again.
     */
    private GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_me);
        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        imageButtonCurrentLocation = findViewById(R.id.imageButtonCurrentLocation);
        textViewLocation = findViewById(R.id.textViewLocation);
        progressBarNearestStation = findViewById(R.id.progressBarNearestStation);
        recyclerViewNearestStation = findViewById(R.id.recyclerViewNearestStation);
        // Offsets the custom action bar by the status bar height taken from
        // Utils.getStatusBarHeight.
        ConstraintLayout.LayoutParams marginLayoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        marginLayoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(marginLayoutParams);

        // Both stay hidden until getStationsBasedOnLatLong starts a request, which shows the
        // spinner.
        progressBarNearestStation.setVisibility(View.GONE);
        recyclerViewNearestStation.setVisibility(View.GONE);

        stationList = new ArrayList<>();

        recyclerViewNearestStation.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerViewNearestStation.hasFixedSize();
        recyclerViewNearestStation.setAdapter(new StationAdapter(this, stationList, true, true));

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);
        dataProcessor = new DataProcessor(this);
        // This adapter replaces the one set just above; both wrap the same stationList, and this
        // is the one the network and broadcast handlers notify.
        stationAdapter = new StationAdapter(getBaseContext(), stationList, true, true);
        recyclerViewNearestStation.setAdapter(stationAdapter);
        stationAdapter.notifyDataSetChanged();


        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        textViewLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), SearchLocationActivity.class));
            }
        });
        imageButtonCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the GPSTracker lookup, header geocoding and station request for the
                // device's current position.
                getCurrentLocationData();
            }
        });

        // checkLocationPermission asks with LOCATION_PERMISSIONS_REQUEST, which is the code
        // onRequestPermissionsResult handles. The request just below uses LOCATION_REQUEST_CODE
        // instead; when permission is already granted, only latLng is refreshed here.
        checkLocationPermission();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, AppConfig.LOCATION_REQUEST_CODE);
        } else {
            locationFound();
        }
        // Runs whatever the permission state is. With no fix from GPSTracker, it opens the GPS
        // settings prompt and shows "location not found" in the header.
        getCurrentLocationData();
        // Not exported, so the receiver gets only broadcasts sent from within this app with the
        // action equal to this class name; the extras it expects are described at the receiver.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(NearMeActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Listens for the system broadcast sent when location providers are switched on or off, so
        // gpsBroadcastReceiver can reset the settings prompt.
        registerReceiver(gpsBroadcastReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result of startResolutionForResult in alertGPSSettings. RESULT_OK restarts the
        // activity so that onCreate takes a fresh fix now that GPS is on. Any other result
        // disconnects and drops the client, so a later lookup may prompt again, and shows a toast.
        if (requestCode == AppConfig.GPS_ACCESS_PERMISSIONS_REQUEST) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    restartActicity();
                    break;
                case Activity.RESULT_CANCELED:
                default:
                    if (googleApiClient != null) googleApiClient.disconnect();
                    googleApiClient = null;
                    Toast.makeText(getApplicationContext(), getString(R.string.enable_GPS_for_better_user_experience), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == AppConfig.LOCATION_PERMISSIONS_REQUEST) {
            // grantResults is empty when the permission dialog is dismissed, so the length check
            // avoids an index error. A grant triggers the full lookup and station fetch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    getCurrentLocationData();
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only latLng is updated here; the header and the station list are left as they were.
        latLng = new LatLng(location.getLatitude(), location.getLongitude());
        locationFound();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // With no active session the screen closes at once. Otherwise it is published in
        // AppConfig.CURRENT_CONTEXT, and onDestroy clears that value again.
        if (!User.session()) {
            finish();
        } else {
            AppConfig.CURRENT_CONTEXT = this;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConfig.CURRENT_CONTEXT = null;
        // Each unregister is wrapped because unregisterReceiver throws IllegalArgumentException
        // for a receiver that is not registered.
        if (googleApiClient != null) googleApiClient.disconnect();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
        try {
            unregisterReceiver(gpsBroadcastReceiver);
        } catch (Exception e) {

        }
    }

    private void getCurrentLocationData() {
        // Each call builds a new GPSTracker and reads canGetLocation as a one-time snapshot.
        // latLng is set first because getLocality geocodes that field, then the header is filled
        // and stations are requested for the same point.
        GPSTracker gpslocation = new GPSTracker(this);
        if (gpslocation.canGetLocation) {
            latLng = new LatLng(gpslocation.getLatitude(), gpslocation.getLongitude());
            textViewLocation.setText(getLocality(this));
            getStationsBasedOnLatLong(this, latLng);
        } else {
            alertGPSSettings();
            textViewLocation.setText(getString(R.string.location_not_found));
        }
    }

    /**
     * Get locality name list on latitude and longitude.
     *
     * @param latitude
     * @param longitude
     * @return address name
     */
    private String getSelectedLocality(double latitude, double longitude) {
        // Builds a comma-separated label from the first geocoder match, in this order:
        // sub-locality, locality, admin area, country, skipping any part that is null. For
        // example, a null sub-locality with locality Pune, admin area Maharashtra and country
        // India gives "Pune, Maharashtra, India". A null or empty result gives "Location Not
        // Found!", and a match with all four parts null gives "".
        String address = "";
        List<Address> listAddresses = getSelectedGeocoderAddress(this, latitude, longitude);
        if (listAddresses != null && listAddresses.size() > 0) {
            if (listAddresses.get(0).getSubLocality() != null) {
                address = listAddresses.get(0).getSubLocality();
            }
            if (listAddresses.get(0).getLocality() != null) {
                if (address.length() > 0) {
                    address = address + ", " + listAddresses.get(0).getLocality();
                } else {
                    address = listAddresses.get(0).getLocality();
                }
            }
            if (listAddresses.get(0).getAdminArea() != null) {
                if (address.length() > 0) {
                    address = address + ", " + listAddresses.get(0).getAdminArea();
                } else {
                    address = listAddresses.get(0).getAdminArea();
                }
            }
            if (listAddresses.get(0).getCountryName() != null) {
                if (address.length() > 0) {
                    address = address + ", " + listAddresses.get(0).getCountryName();
                } else {
                    address = listAddresses.get(0).getCountryName();
                }
            }
        } else {
            address = "Location Not Found!";
        }
        return address;
    }

    private List<Address> getSelectedGeocoderAddress(Context context, double latitude, double longitude) {
        // Uses the English locale so place names come back in English, and asks for at most one
        // match. An IOException is logged and null is returned, which callers treat as not found.
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
        List<Address> result = null;
        try {
            result = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            Log.e("LocationTracker", "Impossible to connect to Geocoder" + e);
        }
        return result;
    }

    /**
     * Builds the same label as getSelectedLocality, except that the coordinates come from the
     * latLng field through getGeocoderAddress rather than from arguments.
     */
    private String getLocality(Context context) {
        String address = "";
        List<Address> listAddresses = getGeocoderAddress(context);
        if (listAddresses != null && listAddresses.size() > 0) {
            if (listAddresses.get(0).getSubLocality() != null) {
                address = listAddresses.get(0).getSubLocality();
            }
            if (listAddresses.get(0).getLocality() != null) {
                if (address.length() > 0) {
                    address = address + ", " + listAddresses.get(0).getLocality();
                } else {
                    address = listAddresses.get(0).getLocality();
                }
            }
            if (listAddresses.get(0).getAdminArea() != null) {
                if (address.length() > 0) {
                    address = address + ", " + listAddresses.get(0).getAdminArea();
                } else {
                    address = listAddresses.get(0).getAdminArea();
                }
            }
            if (listAddresses.get(0).getCountryName() != null) {
                if (address.length() > 0) {
                    address = address + ", " + listAddresses.get(0).getCountryName();
                } else {
                    address = listAddresses.get(0).getCountryName();
                }
            }
        } else {
            address = "Location Not Found!";
        }
        return address;
    }

    private List<Address> getGeocoderAddress(Context context) {
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
        List<Address> result = null;
        try {
            result = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
        } catch (IOException e) {
            Log.e("LocationTracker", "Impossible to connect to Geocoder" + e);
        }
        return result;
    }

    /**
     * Both branches make the same request, whether or not a rationale should be shown. The method
     * returns true only when fine location is already granted.
     */
    private boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, AppConfig.LOCATION_PERMISSIONS_REQUEST);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, AppConfig.LOCATION_PERMISSIONS_REQUEST);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Refreshes latLng from GPSTracker without touching the header or starting a fetch. With no
     * fix, it falls back to the settings prompt just as getCurrentLocationData does.
     */
    private void locationFound() {
        GPSTracker gpslocation = new GPSTracker(this);
        if (gpslocation.canGetLocation) {
            latLng = new LatLng(gpslocation.getLatitude(), gpslocation.getLongitude());
        } else {
            alertGPSSettings();
            textViewLocation.setText(getString(R.string.location_not_found));
        }
    }

    private void alertGPSSettings() {
        // Runs only when no client exists, so repeated lookups while GPS is off do not stack
        // prompts.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            // Asks for high accuracy at a 30000 ms interval, with updates no faster than every
            // 5000 ms. The settings check tests the device against this request.
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

            Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

            result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                    try {
                        // getResult throws ApiException when current settings cannot serve the
                        // request. Success needs no action, and status codes other than the two
                        // handled below are ignored.
                        LocationSettingsResponse response = task.getResult(ApiException.class);
                    } catch (ApiException ex) {
                        switch (ex.getStatusCode()) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                                try {
                                    // The system dialog to enable location settings reports back
                                    // to onActivityResult under GPS_ACCESS_PERMISSIONS_REQUEST. A
                                    // failed send or a failed cast is swallowed.
                                    ResolvableApiException resolvableApiException = (ResolvableApiException) ex;
                                    resolvableApiException.startResolutionForResult(NearMeActivity.this, AppConfig.GPS_ACCESS_PERMISSIONS_REQUEST);
                                } catch (IntentSender.SendIntentException | ClassCastException e) {
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                try {
                                    // When the system cannot change settings itself, this
                                    // non-cancelable dialog offers to open the location source
                                    // settings screen. In this path the client stays set, so no
                                    // new prompt appears until gpsBroadcastReceiver sees GPS
                                    // turned off.
                                    new AlertDialog.Builder(NearMeActivity.this, R.style.AlertDialogStyle)
                                            .setTitle(getString(R.string.gps_settings))
                                            .setMessage(getString(R.string.gps_not_enabled_do_you_want_to_go_settings))
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            }).show();
                                } catch (Exception e) {

                                }
                                break;
                        }
                    }
                }
            });

        }
    }

    private void restartActicity() {
        // Relaunches the same intent and then finishes, so a new instance runs onCreate again with
        // the current GPS state.
        startActivity(getIntent());
        finish();
    }

    private void getStationsBasedOnLatLong(final Context context, final LatLng position) {
        // Without a connection, only a snackbar is shown and the list is left as it was.
        if (Utils.isOnline(this)) {
            progressBarNearestStation.setVisibility(View.VISIBLE);
            recyclerViewNearestStation.setVisibility(View.GONE);
            // Sends latitude, longitude, AppConfig.ORG_ID and AppConfig.timestamp(). The call is
            // enqueued, so the callbacks below run later on Retrofit's callback executor.
            Call<StationListResponse> call = apiService.getStationsBasedOnLatLong(position.latitude, position.longitude, AppConfig.ORG_ID, AppConfig.timestamp());
            call.enqueue(new Callback<StationListResponse>() {
                @Override
                public void onResponse(Call<StationListResponse> call, Response<StationListResponse> response) {
                    progressBarNearestStation.setVisibility(View.GONE);
                    recyclerViewNearestStation.setVisibility(View.GONE);
                    // isSuccessful covers HTTP status only. The body carries its own status, and
                    // only 200 there is treated as station data.
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // The list is emptied before parsing, so the result holds only this
                        // response's stations.
                        stationList.clear();
                        if (response.body().getStatus() == 200) {
                            ArrayList<StationListResponse.Data> data = response.body().getData();
                            int dataSize = data.size();
                            Station station = new Station();
                            Station.Port port = new Station.Port();

                            // Rows are grouped by station; a station is closed when the next row has another id
                            for (int i = 0; i < dataSize; i++) {
                                port = new Station.Port();
                                port.connectorType = data.get(i).getConnectorType();
                                // A null connector name defaults to "J1772", and a null status
                                // notification becomes "".
                                port.connectorName = data.get(i).getConnectorName() == null ? "J1772" : data.get(i).getConnectorName();
                                port.portPrice = data.get(i).getVendingPricePerUnit();
                                port.portPriceUnit = data.get(i).getVendingPriceUnit();
                                port.status = data.get(i).getStatusNotification() == null ? "" : data.get(i).getStatusNotification();
                                station.ports.add(port);

                                // Rows must arrive grouped by station id. Example with ids 5, 5,
                                // 9: row 0 adds a port to station A, and the next id matches, so
                                // the loop goes on. Row 1 adds a second port; the next id is 9, so
                                // A is filled from row 1, added, and a new station begins. Row 2
                                // is the last row, so it adds one port and that station is filled
                                // and added. The result is two stations with two ports and one
                                // port. Repeated ids that are not adjacent produce separate
                                // entries.
                                if (i + 1 < dataSize) {
                                    if (data.get(i).getStationId() != data.get(i + 1).getStationId()) {
                                        station.stationId = data.get(i).getStationId();
                                        station.referNo = data.get(i).getReferNo();
                                        station.stationName = data.get(i).getStationName();
                                        station.stationAddress = data.get(i).getStationAddress();
                                        station.currencyCode = data.get(i).getCurrencyType();
                                        station.currencySymbol = data.get(i).getCurrencySymbol();
                                        station.chagerType = data.get(i).getChagerType();
                                        station.portQuantity = data.get(i).getPortQuantity();
                                        station.distance = data.get(i).getDistance();
                                        if (station.ports.size() > 0) {
                                            stationList.add(station);
                                        }
                                        station = new Station();
                                    }
                                } else {
                                    // The last row always closes the current station, since there
                                    // is no next row to compare against.
                                    station.stationId = data.get(i).getStationId();
                                    station.referNo = data.get(i).getReferNo();
                                    station.stationName = data.get(i).getStationName();
                                    station.stationAddress = data.get(i).getStationAddress();
                                    station.currencyCode = data.get(i).getCurrencyType();
                                    station.currencySymbol = data.get(i).getCurrencySymbol();
                                    station.chagerType = data.get(i).getChagerType();
                                    station.portQuantity = data.get(i).getPortQuantity();
                                    station.distance = data.get(i).getDistance();
                                    if (station.ports.size() > 0) {
                                        stationList.add(station);
                                    }
                                }
                            }

                            // The adapter is notified only in this branch, and the list then
                            // scrolls back to the top. Any exception from the scroll is ignored.
                            stationAdapter.notifyDataSetChanged();
                            recyclerViewNearestStation.setVisibility(View.VISIBLE);
                            try {
                                recyclerViewNearestStation.smoothScrollToPosition(0);
                            } catch (Exception e) {
                            }
                        } else {
                            // An account-not-found message clears the stored user and shows an
                            // alert that finishes the activity. Other non-200 body statuses only
                            // show a snackbar.
                            if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)) {
                                User.clear();
                                Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.account_not_exist));
                            } else {
                                Alert.snackbarOk(imageButtonCurrentLocation, getString(R.string.somthing_went_wrong));
                            }
                        }
                    } else {
                        // HTTP 401 is treated as an expired session: the user is cleared and the
                        // activity ends after the alert.
                        if (response.code() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            Alert.snackbarOk(imageButtonCurrentLocation, getString(R.string.server_failed));
                        }
                    }
                }

                @Override
                public void onFailure(Call<StationListResponse> call, Throwable t) {
                    // Network or parse failures hide the spinner and the list, and show a
                    // server-failure snackbar.
                    progressBarNearestStation.setVisibility(View.GONE);
                    recyclerViewNearestStation.setVisibility(View.GONE);
                    Alert.snackbarOk(textViewLocation, getString(R.string.server_failed));
                }
            });
        } else {
            Alert.snackbarOk(textViewLocation, getString(R.string.no_internet_connection));
        }
    }

    /**
     * The "action" extra picks the branch. ACTIVITY_RESULT with "status" true sets latLng from the
     * "latitude" and "longitude" extras, labels the header and refetches. PORT_UPDATE replaces the
     * ports of the first station whose referNo matches "referNo", ignoring case. Any other action,
     * or any exception such as missing extras, finishes the activity.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(NearMeActivity.class.getName())) {
                try {
                    if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.ACTIVITY_RESULT)) {
                        if (intent.getExtras().getBoolean("status")) {
                            latLng = new LatLng(intent.getExtras().getDouble("latitude"), intent.getExtras().getDouble("longitude"));
                            // Uses getSelectedLocality with explicit coordinates, producing the
                            // same label format as the GPS path.
                            textViewLocation.setText(getSelectedLocality(latLng.latitude, latLng.longitude));
                            getStationsBasedOnLatLong(NearMeActivity.this, latLng);
                        }
                    } else if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.PORT_UPDATE)) {
                        for (int i = 0; i < stationList.size(); i++) {
                            if (stationList.get(i).referNo.equalsIgnoreCase(intent.getExtras().getString("referNo"))) {
                                Station station = stationList.get(i);
                                // The TypeToken keeps the generic element type, so Gson builds
                                // Station.Port objects rather than maps. Only the ports are
                                // replaced; the station's other fields stay as they were.
                                ArrayList<Station.Port> ports = new Gson().fromJson(intent.getExtras().getString("ports"), new TypeToken<ArrayList<Station.Port>>() {
                                }.getType());
                                station.ports = ports;
                                stationList.set(i, station);
                                stationAdapter.notifyDataSetChanged();
                                break;
                            }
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

    /**
     * These connection callbacks have no effect; the settings check in alertGPSSettings goes
     * through the settings client, not through this connection.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Empty override with no effect on this screen.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    BroadcastReceiver gpsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When any provider change leaves GPS off, the client is dropped so that the next
            // lookup can run alertGPSSettings again.
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                if (!Utils.isGpsEnabled(NearMeActivity.this)) {
                    if (googleApiClient != null) googleApiClient.disconnect();
                    googleApiClient = null;
                }
            }
        }
    };
}
