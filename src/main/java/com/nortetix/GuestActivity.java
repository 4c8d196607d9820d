/*
 * Lets a guest find a charging station without logging in. A station reference arrives as an extra
 * from the launch screen, from a scanned QR code, or as typed text. stationIdFromReferNo sends it
 * to the guest lookup API and opens the guest station-info screen for the id it returns. The QR
 * scanner starts only once camera permission is granted, whether at once or from the permission
 * callback. A receiver registered in onCreate and removed in onDestroy listens for a broadcast
 * whose action is this class's name; it opens the guest charging-session screen or closes this
 * one.
 */
package com.nortetix;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.StationIDFromRefNoResponse;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.AutoRefresh;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GuestActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private Button buttonQRScanner;
    private ImageButton imageButtonBack;
    private AutoCompleteTextView editTextStationId;
    private Button buttonSearchStationByID;

    /**
     * Filled from the launch screen's deep link; an empty value means there is nothing to look up
     * automatically.
     */
    private String stationReferNo = "";

    private ApiInterface apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest);
        try {
            // The key defaults to "" when absent, and a missing extras bundle throws and is
            // caught, also leaving "".
            stationReferNo = getIntent().getExtras().getString("stationReferNo", "");
        } catch (Exception e) {
        }
        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        buttonQRScanner = findViewById(R.id.buttonQRScanner);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        editTextStationId = findViewById(R.id.editTextStationId);
        buttonSearchStationByID = findViewById(R.id.buttonSearchStationByID);
        apiService = ApiClient.getClient().create(ApiInterface.class);
        // The suggestion list starts empty and nothing here adds to it.
        ArrayAdapter<String> autoCompleteTextViewArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[0]);
        editTextStationId.setAdapter(autoCompleteTextViewArrayAdapter);
        buttonQRScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before scanning because the scanned code is only useful through the
                // online lookup.
                if (Utils.isOnline(GuestActivity.this)) {
                    if (ContextCompat.checkSelfPermission(GuestActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // If the user grants the request, onRequestPermissionsResult launches the
                        // scanner, so the button does not need a second tap.
                        ActivityCompat.requestPermissions(GuestActivity.this, new String[]{Manifest.permission.CAMERA}, AppConfig.CAMERA_ACCESS_PERMISSIONS_REQUEST);
                    } else {
                        startActivityForResult(new Intent(getBaseContext(), QRScannerActivity.class), AppConfig.QR_SCANNER_REQUEST_CODE);
                    }
                } else {
                    Alert.snackbarOk(buttonQRScanner, getString(R.string.no_internet_connection));
                }
            }
        });
        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        buttonSearchStationByID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(GuestActivity.this);
                // Only a zero-length entry is rejected; text made only of spaces still goes to the
                // server.
                if (editTextStationId.getText().toString().isEmpty()) {
                    Alert.snackbarOk(v, getString(R.string.enter_station_id_or_name));
                } else {
                    // true marks a typed search, which selects the "invalid station ID or name"
                    // message on failure.
                    stationIdFromReferNo(GuestActivity.this, editTextStationId.getText().toString(), true);
                }
            }
        });

        // A deep-linked reference is looked up as soon as the screen opens, using the non-search
        // error message.
        if (stationReferNo.length() > 0) {
            stationIdFromReferNo(this, stationReferNo, false);
        }
        // The filter's action is this class's fully qualified name, and RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from inside the app.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(GuestActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked. A cancelled scan with null data throws in
        // getStringExtra, and the catch ends handling quietly.
        if (requestCode == AppConfig.QR_SCANNER_REQUEST_CODE) {
            try {
                if (data.getStringExtra("SCAN_RESULT") != null) {
                    if (data.getStringExtra("SCAN_RESULT").length()>0) {

                        // The station reference number is the last path segment of the scanned code
                        String stationReferNo = data.getStringExtra("SCAN_RESULT").substring(data.getStringExtra("SCAN_RESULT").lastIndexOf("/") + 1, data.getStringExtra("SCAN_RESULT").length());

                        // For example, the scan "a/b/AB12" yields "AB12", while a code ending in
                        // '/' yields "" and shows the invalid-QR snackbar.
                        if (stationReferNo.length() > 0) {
                            stationIdFromReferNo(this, stationReferNo, false);
                        } else {
                            Alert.snackbarOk(buttonQRScanner, getString(R.string.invalid_QR_code));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AppConfig.CAMERA_ACCESS_PERMISSIONS_REQUEST) {
            // grantResults can be empty when the request is interrupted. The permission is also
            // checked again before the scanner starts.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(getBaseContext(), QRScannerActivity.class), AppConfig.QR_SCANNER_REQUEST_CODE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The auto-refresh runs on every resume, but only once a push token is known.
        if (AppConfig.DEVICE_TOKEN.length() > 0) {
            AutoRefresh.chargingSession(this, true, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The catch absorbs the exception thrown when the receiver is not registered.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An "action" extra equal to CHARGING_IN_PROGRESS opens the guest session screen. Any
            // other value, or missing extras, closes this screen instead.
            if (intent.getAction().equals(GuestActivity.class.getName())) {
                try {
                    if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.CHARGING_IN_PROGRESS)) {
                        startActivity(new Intent(getBaseContext(), GuestChargingSessionActivity.class));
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
     * Shows progress until a callback arrives. A station id of 0 in a 200 response means no match.
     */
    private void stationIdFromReferNo(Context context, String referNo, boolean isSearched) {
        if (Utils.isOnline(context)) {

            Alert.showProgress(context);

            apiService.guestStationIdFromReferNo(referNo, AppConfig.ORG_ID, AppConfig.timestamp()).enqueue(new Callback<StationIDFromRefNoResponse>() {
                @Override
                public void onResponse(Call<StationIDFromRefNoResponse> call, Response<StationIDFromRefNoResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // A 200 status with a non-zero id opens station info. Both a 200 status
                        // with id 0 and the STATION_ID_NOT_EXISTS message report an invalid
                        // station, and any other message reports a generic error.
                        if (response.body().getStatus() == 200) {
                            if (response.body().getData().getStationId() != 0) {
                                Intent intent = new Intent(getBaseContext(), GuestStationInfoActivity.class);
                                intent.putExtra("stationId", response.body().getData().getStationId());
                                startActivity(intent);
                            } else {
                                if (isSearched) {
                                    Alert.alertOkButton(context, null, getString(R.string.invalid_station_id_or_name));
                                } else {
                                    Alert.alertOkButton(context, null, getString(R.string.invalid_station_id));
                                }
                            }

                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.STATION_ID_NOT_EXISTS)) {

                            if (isSearched) {
                                Alert.alertOkButton(context, null, getString(R.string.invalid_station_id_or_name));
                            } else {
                                Alert.alertOkButton(context, null, getString(R.string.invalid_station_id));
                            }
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<StationIDFromRefNoResponse> call, Throwable t) {
                    Alert.hideProgress();
                    // Transport failures appear in a snackbar anchored to the text field, while
                    // response errors use dialogs.
                    Alert.snackbarOk(editTextStationId, getString(R.string.server_failed));
                }
            });
        } else {
            Alert.snackbarOk(editTextStationId, getString(R.string.no_internet_connection));
        }
    }
}
