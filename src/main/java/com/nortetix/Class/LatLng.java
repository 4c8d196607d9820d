/*
 * Mutable latitude and longitude pair; the no-argument constructor leaves both at 0.0.
 */
package com.nortetix.Class;

public class LatLng {
    public double latitude = 0.00;
    public double longitude = 0.00;

    public LatLng() {
    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
