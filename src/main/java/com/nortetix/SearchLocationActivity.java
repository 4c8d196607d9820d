/*
 * Lets the user pick a map position in one of two ways. Typing a place name resolves it to
 * coordinates with the platform Geocoder; the button takes the device's last known position from
 * GPSTracker. Either way the result goes to sendLocation, which broadcasts the coordinates to
 * NearMeActivity's receiver and then finishes this screen. A failed lookup leaves the screen open
 * with a snackbar. The screen also closes on resume without a session and on a broadcast carrying
 * its class name.
 */
package com.nortetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.GPSTracker;
import com.nortetix.Utils.Utils;

import java.util.List;
import java.util.Locale;

public class SearchLocationActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private EditText searchBox;
    private Button buttonCurrentLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        searchBox = findViewById(R.id.searchBox);
        buttonCurrentLocation = findViewById(R.id.buttonCurrentLocation);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        layoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false for any other
                // action lets the default editor behaviour run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideKeyBoard(SearchLocationActivity.this);
                    // addresses stays null when the Geocoder throws (for instance when the lookup
                    // service cannot be reached), and that case is treated like no match.
                    List<Address> addresses = null;
                    try {
                        // Asks for at most one match, so only addresses.get(0) is ever used below.
                        addresses = new Geocoder(SearchLocationActivity.this, Locale.ENGLISH).getFromLocationName(v.getText().toString(), 1);
                    } catch (Exception e) {
                    }
                    if (addresses != null && addresses.size() > 0) {
                        sendLocation(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                    } else {
                        Alert.snackbarOk(v, getString(R.string.location_not_found));
                    }
                    // true marks the search action as consumed whether or not a place was found.
                    return true;
                }
                return false;
            }
        });

        buttonCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new GPSTracker reads the last known fix when it is built. canGetLocation is
                // false when location permission is missing or no enabled provider has a fix.
                GPSTracker gpsTracker = new GPSTracker(SearchLocationActivity.this);
                if (gpsTracker.canGetLocation) {
                    sendLocation(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                } else {
                    Alert.snackbarOk(v, getString(R.string.location_not_found));
                }
            }
        });

        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(SearchLocationActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!User.session()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SearchLocationActivity.class.getName())) {
                finish();
            }
        }
    };

    // Hands the chosen place to NearMeActivity, which loads the stations around it
    private void sendLocation(double latitude, double longitude) {
        // The action is NearMeActivity's class name. The extras action=ACTIVITY_RESULT and
        // status=true tell that receiver a position came back, and latitude and longitude are sent
        // as doubles.
        sendBroadcast(new Intent(NearMeActivity.class.getName())
                .putExtra("action", AppConfig.ACTIVITY_RESULT)
                .putExtra("status", true)
                .putExtra("latitude", latitude)
                .putExtra("longitude", longitude));
        // Both the typed-search path and the current-location path end here, so this screen closes
        // whenever a position has been sent.
        finish();
    }
}
