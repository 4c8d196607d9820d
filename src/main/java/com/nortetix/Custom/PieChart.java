package com.nortetix.Custom;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.Utils;

/**
 * Ring chart of a map cluster: the sweep angles (degrees) of available, charging, offline and
 * blocked ports, drawn clockwise from 12 o'clock around a white centre that holds the count.
 */
public class PieChart extends Drawable {

    // Same order as the data: available, charging, offline, blocked (values of colorAvailable,
    // colorCharging, colorInoperative and colorBlocked; a Drawable built without a Context
    // cannot read resources).
    private static final int[] COLORS = {
            Color.parseColor("#2E7D32"),
            Color.parseColor("#1565C0"),
            Color.parseColor("#616161"),
            Color.parseColor("#6A1B9A")
    };

    private static final int RING_DP = 8;

    private float[] data;
    private int sizeDp;
    private Paint paint;
    private int alpha = 255;

    public PieChart(float[] data, int chartType) {
        this.data = data;

        if (chartType == AppConfig.CLUSTER_LARGE) {
            sizeDp = 64;
        } else if (chartType == AppConfig.CLUSTER_MEDIUM) {
            sizeDp = 56;
        } else if (chartType == AppConfig.CLUSTER_SMALL) {
            sizeDp = 50;
        } else {
            sizeDp = 44;
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }

        float left = bounds.exactCenterX() - size / 2;
        float top = bounds.exactCenterY() - size / 2;
        RectF oval = new RectF(left, top, left + size, top + size);

        // A cluster without ports gives NaN angles: it shows as an all-offline ring.
        setPaintColor(COLORS[2]);
        canvas.drawOval(oval, paint);

        float startAngle = -90f;
        for (int i = 0; i < data.length && i < COLORS.length; i++) {
            if (data[i] > 0) {
                setPaintColor(COLORS[i]);
                canvas.drawArc(oval, startAngle, data[i], true, paint);
                startAngle += data[i];
            }
        }

        float ring = size * RING_DP / sizeDp;
        setPaintColor(Color.WHITE);
        canvas.drawCircle(oval.centerX(), oval.centerY(), size / 2 - ring, paint);
    }

    private void setPaintColor(int color) {
        paint.setColor(color);
        paint.setAlpha(alpha);
    }

    @Override
    public int getIntrinsicWidth() {
        return Utils.convertDpToPixel(sizeDp);
    }

    @Override
    public int getIntrinsicHeight() {
        return Utils.convertDpToPixel(sizeDp);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
