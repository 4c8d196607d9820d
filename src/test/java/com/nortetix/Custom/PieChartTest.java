/*
 * Renders a large PieChart into a 100×100 bitmap with real graphics (GraphicsMode NATIVE) and
 * samples pixels to check each sweep's colour and position. It then compares the intrinsic widths
 * of the two cluster sizes.
 */
package com.nortetix.Custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.nortetix.Utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PieChartTest {

    @Test
    public void sweepsAreDrawnClockwiseFromTwelveInStatusOrderAroundAWhiteCentre() {
        // Four equal 90-degree sweeps give each status one quadrant.
        PieChart large = new PieChart(new float[]{90, 90, 90, 90}, AppConfig.CLUSTER_LARGE);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        large.setBounds(0, 0, 100, 100);
        large.draw(new Canvas(bitmap));

        // Each sample sits 10 px left or right of the vertical centre line and 5 px from the top
        // or bottom edge, inside a single quadrant's sweep.
        assertEquals(Color.parseColor("#2E7D32"), bitmap.getPixel(60, 5));  // available, 12 to 3 o'clock
        assertEquals(Color.parseColor("#1565C0"), bitmap.getPixel(60, 95)); // charging
        assertEquals(Color.parseColor("#616161"), bitmap.getPixel(40, 95)); // offline
        assertEquals(Color.parseColor("#6A1B9A"), bitmap.getPixel(40, 5));  // blocked
        // The centre pixel is white, so the middle of the pie is covered.
        assertEquals(Color.WHITE, bitmap.getPixel(50, 50));
        // Even with an all-zero sweep array, CLUSTER_DEFAULT gives a narrower drawable than
        // CLUSTER_LARGE.
        assertTrue(new PieChart(new float[4], AppConfig.CLUSTER_DEFAULT).getIntrinsicWidth() < large.getIntrinsicWidth());
    }
}
