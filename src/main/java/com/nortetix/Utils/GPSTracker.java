/*
 * Gives callers a one-shot position. The constructor does all the work and the getters only return
 * what it stored, so reading a newer fix needs a new instance.
 */
package com.nortetix.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * The device's current position, read once from LocationManager when created: the newest last
 * known fix of the enabled GPS and network providers. canGetLocation says whether one was found.
 */
public class GPSTracker {

    public boolean canGetLocation = false;

    private double latitude = 0.0;
    private double longitude = 0.0;

    public GPSTracker(Context context) {
        // Either fine or coarse permission is enough to continue; the constructor returns early
        // only when both are denied, leaving canGetLocation false and both coordinates 0.0.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = null;

            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    Location lastKnown = locationManager.getLastKnownLocation(provider);
                    // Keeps the fix with the larger getTime(), so a newer network fix wins over an
                    // older GPS one. On equal times the GPS fix, checked first, stays.
                    if (lastKnown != null && (location == null || lastKnown.getTime() > location.getTime())) {
                        location = lastKnown;
                    }
                }
            }

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                canGetLocation = true;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
