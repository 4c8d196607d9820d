/*
 * Main map screen for a signed-in user: charging sites as clustered markers on a Google map, a
 * station search with type-ahead suggestions, a map filter, QR scanning and a navigation drawer.
 * onCreate wires the views and starts the suggestion download. onMapReady builds the
 * ClusterManager and only then calls loadMap, which fetches sites and fills the clusters. Typed
 * text, a picked suggestion, a scanned code and a deep-link extra all go through
 * stationIdFromReferNo, which resolves a station id and opens StationInfoActivity. Broadcasts
 * named after this class update the drawer header or the charging icon, and onResume closes the
 * screen when there is no session.
 */
package com.nortetix;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.MapResponse;
import com.nortetix.API.StationDetailsResponse;
import com.nortetix.API.StationIDFromRefNoResponse;
import com.nortetix.API.StationRefIdResponse;
import com.nortetix.API.StatusResponse;
import com.nortetix.Adapter.AutoFillAdapter;
import com.nortetix.Adapter.StationAdapter;
import com.nortetix.Class.Filter;
import com.nortetix.Class.LoginCredentials;
import com.nortetix.Class.SiteClusterItem;
import com.nortetix.Class.Station;
import com.nortetix.Class.User;
import com.nortetix.Custom.MapMarkerClusterRenderer;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.AutoRefresh;
import com.nortetix.Utils.DataProcessor;
import com.nortetix.Utils.Notifications;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;
import com.nortetix.Utils.ZenDesk;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.zxing.client.android.Intents;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonMenu, imageButtonSearchStationByID, imageButtonNearMe, imageButtonQRScanner;
    private EditText editTextStationId;
    private RecyclerView recyclerViewSearchByStationID;
    private Button buttonFilter;
    private ImageView imageViewChargingSession;
    private TextView textViewAccountName, textViewAccountBalance, textViewAppVersion;

    /**
     * Null until onMapReady assigns it; loadMap moves its camera.
     */
    private GoogleMap googleMap;
    /**
     * Created in onMapReady and read by loadMap's response handler, which clears and refills its
     * items on every load.
     */
    private ClusterManager<SiteClusterItem> clusterManager;

    /**
     * Retrofit service built in onCreate from ApiClient.getAuthClient(); used by every request on
     * this screen.
     */
    private ApiInterface apiService;

    /**
     * Current map filter. It is sent to FilterActivity as JSON and replaced by the JSON
     * FilterActivity sends back.
     */
    private Filter filter = new Filter();
    /**
     * False until a filter is applied. After that, every loadMap call uses filterMap instead of
     * getMap for as long as this activity lives, because nothing resets it.
     */
    private boolean canFilter = false;

    /**
     * The same list object is handed to AutoFillAdapter. stationsRefId clears and refills this
     * object in place rather than assigning a new list.
     */
    private ArrayList<String> stationRefIdList = new ArrayList<>();
    private AutoFillAdapter autoFillAdapter;

    /**
     * Station reference number from the launching intent; stays empty when the extra is absent.
     */
    private String stationReferNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try {
            // getExtras() returns null when the intent has no extras. The catch swallows the
            // resulting exception and keeps the empty default.
            stationReferNo = getIntent().getExtras().getString("stationReferNo", "");
        } catch (Exception e) {
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigationView);
        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonMenu = findViewById(R.id.imageButtonMenu);
        editTextStationId = findViewById(R.id.editTextStationId);
        imageButtonSearchStationByID = findViewById(R.id.imageButtonSearchStationByID);
        recyclerViewSearchByStationID = findViewById(R.id.recyclerViewSearchByStationID);
        buttonFilter = findViewById(R.id.buttonFilter);
        imageButtonNearMe = findViewById(R.id.imageButtonNearMe);
        imageButtonQRScanner = findViewById(R.id.imageButtonQRScanner);
        imageViewChargingSession = findViewById(R.id.imageViewChargingSession);

        View header = navigationView.getHeaderView(0);
        textViewAccountName = header.findViewById(R.id.textViewAccountName);
        textViewAccountBalance = header.findViewById(R.id.textViewAccountBalance);
        textViewAppVersion = header.findViewById(R.id.textViewAppVersion);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        // The action bar's top margin equals the status bar height, so the bar starts just below
        // the status bar.
        layoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        textViewAppVersion.setText(String.format(getString(R.string.version_s), AppConfig.APP_VERSION));
        navigationView.setNavigationItemSelectedListener(this);

        imageButtonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        // Station ids matching the typed text are listed under the search field
        autoFillAdapter = new AutoFillAdapter(this, stationRefIdList, new AutoFillAdapter.FilterAdapterListener() {
            @Override
            public void onFilterSelected(String referNo) {
                // Picking a suggestion fills the field and hides the list. It then looks the
                // station up with isSearched true, so a miss shows the "id or name" wording.
                editTextStationId.setText(referNo);
                recyclerViewSearchByStationID.setVisibility(View.GONE);
                Utils.hideKeyBoard(MainActivity.this);
                stationIdFromReferNo(MainActivity.this, referNo, true);
            }
        });
        recyclerViewSearchByStationID.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewSearchByStationID.setAdapter(autoFillAdapter);

        editTextStationId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters the suggestions. The list is visible only while the field
                // holds at least one character.
                autoFillAdapter.getFilter().filter(s.toString());
                recyclerViewSearchByStationID.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        imageButtonSearchStationByID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(MainActivity.this);
                recyclerViewSearchByStationID.setVisibility(View.GONE);
                // An empty field shows a prompt and makes no request. Otherwise the text is sent
                // exactly as typed, without trimming.
                if (editTextStationId.getText().toString().isEmpty()) {
                    Alert.snackbarOk(v, getString(R.string.enter_station_id_or_name));
                } else {
                    stationIdFromReferNo(MainActivity.this, editTextStationId.getText().toString(), true);
                }
            }
        });

        buttonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter goes out as JSON and comes back in onActivityResult under
                // MAP_FILTER_REQUEST_CODE.
                startActivityForResult(new Intent(getBaseContext(), FilterActivity.class).putExtra("filter", new Gson().toJson(filter)), AppConfig.MAP_FILTER_REQUEST_CODE);
            }
        });

        imageButtonNearMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), NearMeActivity.class));
            }
        });

        imageButtonQRScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission it only asks for it; onRequestPermissionsResult opens
                // the scanner once the permission is granted. A denial opens nothing.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, AppConfig.CAMERA_ACCESS_PERMISSIONS_REQUEST);
                } else {
                    startActivityForResult(new Intent(getBaseContext(), QRScannerActivity.class), AppConfig.QR_SCANNER_REQUEST_CODE);
                }
            }
        });

        imageViewChargingSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), ChargingSessionActivity.class));
            }
        });

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        // Fetches the suggestion ids in the background with no progress or online check. A failure
        // leaves the suggestion list empty.
        stationsRefId();

        // Deep link: the station's reference number handed on by FullscreenActivity
        if (stationReferNo.length() > 0) {
            // isSearched false selects the plain "invalid station id" wording if the lookup
            // misses.
            stationIdFromReferNo(this, stationReferNo, false);
        }

        // Catches broadcasts whose action is this class's name. RECEIVER_NOT_EXPORTED keeps other
        // apps from delivering to it. onDestroy unregisters it.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(MainActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result without an intent is ignored, whatever the request code.
        if (data == null) {
            return;
        }
        // FilterActivity answers MAP_FILTER_REQUEST_CODE as result code for both apply and back: canFilter tells them apart
        if (requestCode == AppConfig.MAP_FILTER_REQUEST_CODE && data.getBooleanExtra("canFilter", false)) {
            // Replaces the whole filter with the returned one, then reloads the map through
            // filterMap.
            filter = new Gson().fromJson(data.getStringExtra("filter"), Filter.class);
            canFilter = true;
            loadMap(this);
        } else if (requestCode == AppConfig.QR_SCANNER_REQUEST_CODE && data.getStringExtra(Intents.Scan.RESULT) != null) {
            // The station reference number is the last path segment of the scanned code
            String result = data.getStringExtra(Intents.Scan.RESULT);
            // For a scan of "a/b/123", referNo is "123". Text without a slash is used whole,
            // because lastIndexOf gives -1. Text ending in a slash gives an empty string, which is
            // reported as an invalid QR code.
            String referNo = result.substring(result.lastIndexOf("/") + 1);
            if (referNo.length() > 0) {
                stationIdFromReferNo(this, referNo, false);
            } else {
                Alert.snackbarOk(imageButtonQRScanner, getString(R.string.invalid_QR_code));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled; grantResults[0] belongs to the single permission
        // that was asked for.
        if (requestCode == AppConfig.CAMERA_ACCESS_PERMISSIONS_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(getBaseContext(), QRScannerActivity.class), AppConfig.QR_SCANNER_REQUEST_CODE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen. Without a session the activity closes. Otherwise it
        // redraws the header from User and asks AutoRefresh to update the balance and the charging
        // session.
        if (!User.session()) {
            finish();
        } else {
            userInfo();
            AutoRefresh.accountBalance(this);
            AutoRefresh.chargingSession(this, false, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only a second press finishes the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered; the empty catch ignores
        // that.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Initialised with the activity, before onCreate registers it. It dispatches on the "action"
     * extra. USER_INFO redraws the header, CHARGING_IN_PROGRESS shows the charging icon and a
     * CHARGING_SESSION notification hides it. Any other value, a missing extra or missing extras
     * (an exception caught below) finishes the activity.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(MainActivity.class.getName())) {
                try {
                    String action = intent.getExtras().getString("action");
                    if (action.equalsIgnoreCase(AppConfig.USER_INFO)) {
                        userInfo();
                    } else if (action.equalsIgnoreCase(AppConfig.CHARGING_IN_PROGRESS)) {
                        imageViewChargingSession.setVisibility(View.VISIBLE);
                    } else if (action.equalsIgnoreCase(Notifications.CHARGING_SESSION)) {
                        imageViewChargingSession.setVisibility(View.GONE);
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    finish();
                }
            }
        }
    };

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes for every item, including the logout item, before its confirmation
        // dialog. Returning true marks the item as handled.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_account:
                startActivity(new Intent(getBaseContext(), AccountActivity.class));
                break;
            case R.id.nav_charging_session:
                startActivity(new Intent(getBaseContext(), ChargingSessionActivity.class));
                break;
            case R.id.nav_charging_activity:
                startActivity(new Intent(getBaseContext(), ChargingActivityActivity.class));
                break;
            case R.id.nav_favorites:
                startActivity(new Intent(getBaseContext(), FavoriteListActivity.class));
                break;
            case R.id.nav_reservations:
                startActivity(new Intent(getBaseContext(), ReservationListActivity.class));
                break;
            case R.id.nav_settings:
                startActivity(new Intent(getBaseContext(), SettingsActivity.class));
                break;
            case R.id.nav_help:
                startActivity(new Intent(getBaseContext(), HelpActivity.class));
                break;
            case R.id.nav_contact_us:
                startActivity(new Intent(getBaseContext(), ContactActivity.class));
                break;
            case R.id.nav_live_support:
                ZenDesk.startChat(this);
                break;
            case R.id.nav_share:
                // Shares this package's store page as plain text through a chooser.
                Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
                break;
            case R.id.nav_logout:
                // Logout asks for confirmation before anything is cleared.
                logout(this);
                break;
        }
        return true;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // The renderer draws the markers for clusters and single sites.
        clusterManager = new ClusterManager<>(this, googleMap);
        clusterManager.setRenderer(new MapMarkerClusterRenderer(this, googleMap, clusterManager));
        // The ClusterManager needs the camera-idle events to re-cluster on zoom, and the marker
        // clicks to route them to the two listeners below.
        googleMap.setOnCameraIdleListener(clusterManager);
        googleMap.setOnMarkerClickListener(clusterManager);

        clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<SiteClusterItem>() {
            @Override
            public boolean onClusterClick(Cluster<SiteClusterItem> cluster) {
                // A cluster click merges the titles and stations of all its sites into a single
                // site dialog, titles joined by ", ".
                ArrayList<String> names = new ArrayList<>();
                ArrayList<Station> stations = new ArrayList<>();
                for (SiteClusterItem item : cluster.getItems()) {
                    names.add(item.getTitle());
                    stations.addAll(item.getStationList());
                }
                siteInfo(TextUtils.join(", ", names), stations);
                // Returning true consumes the click, so the map skips its default marker handling.
                return true;
            }
        });

        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<SiteClusterItem>() {
            @Override
            public boolean onClusterItemClick(SiteClusterItem item) {
                siteInfo(item.getTitle(), item.getStationList());
                // Same as a cluster click, but for one site; true again consumes the click.
                return true;
            }
        });

        // The first map load happens here, once the ClusterManager exists.
        loadMap(this);
    }

    private void userInfo() {
        textViewAccountName.setText(User.fullName());
        // Balance is shown with AppConfig's currency symbol in front of the formatted
        // User.accountBalance.
        textViewAccountBalance.setText(AppConfig.currencySymbol() + Utils.currencyFormat(User.accountBalance));
    }

    // The stations of a site (or of the sites of a cluster); a row opens StationInfoActivity
    private void siteInfo(String title, ArrayList<Station> stations) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_site_info, null);
        TextView textViewSiteName = view.findViewById(R.id.textViewSiteName);
        TextView textViewSiteInfo = view.findViewById(R.id.textViewSiteInfo);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        // Counts ports across all listed stations. For example, stations with 2 and 4 ports fill
        // the format with 2 stations and 6 ports.
        int ports = 0;
        for (Station station : stations) {
            ports = ports + station.ports.size();
        }
        textViewSiteName.setText(title);
        textViewSiteInfo.setText(String.format(getString(R.string.n_stations_n_ports), stations.size(), ports));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each station row goes through StationAdapter, created with both flags false.
        recyclerView.setAdapter(new StationAdapter(this, stations, false, false));

        // Every click inflates and shows a new dialog; none is kept or reused.
        new AlertDialog.Builder(this, R.style.AlertDialogStyle).setView(view).show();
    }

    private void loadMap(final Context context) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);

            // With an applied filter the saved Filter is posted. Otherwise all sites of ORG_ID are
            // requested, with a timestamp.
            Call<MapResponse> call = canFilter ? apiService.filterMap(filter) : apiService.getMap(AppConfig.ORG_ID, AppConfig.timestamp());
            call.enqueue(new Callback<MapResponse>() {
                @Override
                public void onResponse(Call<MapResponse> call, Response<MapResponse> response) {
                    // Progress is hidden first in both callbacks, whatever the outcome.
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // An HTTP success still carries an application status; only 200 rebuilds
                        // the markers.
                        if (response.body().getStatus() == 200) {
                            ArrayList<SiteClusterItem> items = new ArrayList<>();
                            // Each site becomes one cluster item at its coordinates, holding its
                            // stations. Each station copies the site's currency code and symbol
                            // and builds its own port list.
                            for (MapResponse.Site site : response.body().getData()) {
                                ArrayList<Station> stations = new ArrayList<>();
                                for (MapResponse.Site.Station data : site.getStations()) {
                                    Station station = new Station();
                                    station.stationId = data.getStationId();
                                    station.referNo = data.getReferNo();
                                    station.stationName = data.getStationName();
                                    station.stationAddress = data.getAddress();
                                    station.level = data.getLevel();
                                    // A null charger type is stored as an empty string.
                                    station.chagerType = data.getChagerType() == null ? "" : data.getChagerType();
                                    station.currencyCode = site.getCurrencyCode();
                                    station.currencySymbol = site.getCurrencySymbol();
                                    for (StationDetailsResponse.Data.Port item : data.getPorts()) {
                                        Station.Port port = new Station.Port();
                                        port.id = item.getId();
                                        port.connectorType = item.getConnector().getName();
                                        // A connector without a display name is labelled J1772.
                                        port.connectorName = item.getConnector().getDisplayName() == null ? "J1772" : item.getConnector().getDisplayName();
                                        port.portPrice = item.getPortPrice();
                                        port.portPriceUnit = item.getPortPriceUnit();
                                        port.status = item.getStatus().getStatus();
                                        station.ports.add(port);
                                    }
                                    stations.add(station);
                                }
                                items.add(new SiteClusterItem(site.getName(), new LatLng(site.getLatitude(), site.getLongitude()), stations));
                            }

                            // Clearing before adding drops markers from the previous load or
                            // filter, and cluster() redraws the result.
                            clusterManager.clearItems();
                            clusterManager.addItems(items);
                            clusterManager.cluster();
                            if (items.size() > 0) {
                                // The camera jumps to the first returned site at zoom 10. With no
                                // sites the camera stays where it was.
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(items.get(0).getPosition(), 10));
                            }
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.account_not_exist));
                        } else {
                            Alert.snackbarOk(buttonFilter, getString(R.string.somthing_went_wrong));
                        }
                    } else if (response.code() == 401) {
                        // HTTP 401 clears the stored user and shows the session-expired alert the
                        // same way.
                        User.clear();
                        Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                    } else {
                        Alert.snackbarOk(buttonFilter, getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<MapResponse> call, Throwable t) {
                    Alert.hideProgress();
                    Alert.snackbarOk(buttonFilter, getString(R.string.server_failed));
                }
            });
        } else {
            // Offline shows a snackbar and leaves the current markers unchanged.
            Alert.snackbarOk(buttonFilter, getString(R.string.no_internet_connection));
        }
    }

    // Station reference numbers offered while typing in the search field
    private void stationsRefId() {
        apiService.stationsRefId(AppConfig.ORG_ID, AppConfig.timestamp()).enqueue(new Callback<StationRefIdResponse>() {
            @Override
            public void onResponse(Call<StationRefIdResponse> call, Response<StationRefIdResponse> response) {
                // Only HTTP success with status 200 changes the list. Other statuses and failures
                // keep the previous ids.
                if (response.isSuccessful() && response.body().getStatus() == 200) {
                    // Clearing then adding replaces the ids inside the same list object.
                    stationRefIdList.clear();
                    stationRefIdList.addAll(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<StationRefIdResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Resolves a station reference number to a numeric station id and opens StationInfoActivity
     * with it. isSearched only chooses between the "id or name" and the plain "id" wording when
     * nothing is found.
     */
    private void stationIdFromReferNo(final Context context, String referNo, final boolean isSearched) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);

            apiService.stationIdFromReferNo(referNo, AppConfig.ORG_ID, AppConfig.timestamp()).enqueue(new Callback<StationIDFromRefNoResponse>() {
                @Override
                public void onResponse(Call<StationIDFromRefNoResponse> call, Response<StationIDFromRefNoResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // Status 200 with station id 0 counts as not found and falls through to
                        // the next branch.
                        if (response.body().getStatus() == 200 && response.body().getData().getStationId() != 0) {
                            startActivity(new Intent(getBaseContext(), StationInfoActivity.class).putExtra("stationId", response.body().getData().getStationId()));
                        } else if (response.body().getStatus() == 200 || response.body().getMessage().equalsIgnoreCase(ResponseMessage.STATION_ID_NOT_EXISTS)) {
                            Alert.alertOkButton(context, null, getString(isSearched ? R.string.invalid_station_id_or_name : R.string.invalid_station_id));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else if (response.code() == 401) {
                        // HTTP 401 clears the stored user and shows the session-expired alert.
                        User.clear();
                        Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                    } else {
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<StationIDFromRefNoResponse> call, Throwable t) {
                    Alert.hideProgress();
                    // Network failures use a snackbar anchored on the search field, unlike the
                    // alert dialogs above.
                    Alert.snackbarOk(editTextStationId, getString(R.string.server_failed));
                }
            });
        } else {
            Alert.snackbarOk(editTextStationId, getString(R.string.no_internet_connection));
        }
    }

    /**
     * After the user confirms, it tells the server that this user and device token are logging
     * out. signOut runs on success, on error status and on failure alike, so the local sign-out
     * never waits on the server's answer.
     */
    private void logout(final Context context) {
        new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                .setMessage(getString(R.string.do_you_want_to_logout))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Alert.showProgress(context);
                        apiService.logout(User.userId, AppConfig.DEVICE_TOKEN).enqueue(new Callback<StatusResponse>() {
                            @Override
                            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                                Alert.hideProgress();
                                signOut();
                            }

                            @Override
                            public void onFailure(Call<StatusResponse> call, Throwable t) {
                                Alert.hideProgress();
                                signOut();
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    // Forgets the stored credentials and the user, back to the signed-out landing
    private void signOut() {
        // Saving an empty LoginCredentials overwrites the stored ones.
        new DataProcessor(this).setLoginCredentials(new LoginCredentials());
        User.clear();
        // Opens PreLoginActivity and then finishes this screen.
        startActivity(new Intent(getBaseContext(), PreLoginActivity.class));
        finish();
    }
}
