// Plain stand-in for Google Maps (play-services-maps needs Google Play services, which no machine here has, and is
// not served): a marker image. It keeps its bitmap, which the stand-in map draws (getBitmap is the stand-in's own).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
