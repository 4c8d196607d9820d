// Small replacement for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// what an axis keeps (labels, grid, formatter, minimum) and how it picks the values it labels.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps an axis's settings and, in computeLabelValues, picks the labelled values itself, which the
 * library instead works out in its axis renderer.
 */
public abstract class AxisBase extends ComponentBase {

    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
        private final DecimalFormat format = new DecimalFormat("###,###,##0.##");

        @Override
        public String getFormattedValue(float value) {
            return format.format(value);
        }
    };

    protected ValueFormatter mValueFormatter;
    protected boolean mDrawGridLines = true;
    protected float mGranularity = 0f;
    protected int mLabelCount = 6;
    protected boolean mForceLabels = false;
    protected boolean mCustomAxisMin = false;
    protected float mAxisMinimum = 0f;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setLabelCount(int count) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = false;
    }

    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
        mForceLabels = force;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public boolean isAxisMinCustom() {
        return mCustomAxisMin;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter == null ? DEFAULT_FORMATTER : mValueFormatter;
    }

    /**
     * The values to label between min and max: evenly spaced when forced, otherwise on multiples of a
     * round step (1, 2 or 5 times a power of ten, and never finer than the granularity).
     */
    public List<Float> computeLabelValues(float min, float max) {
        List<Float> values = new ArrayList<>();
        float range = max - min;
        if (range <= 0f) {
            values.add(min);
            return values;
        }
        if (mForceLabels) {
            float step = range / (mLabelCount - 1);
            for (int i = 0; i < mLabelCount; i++) {
                values.add(min + i * step);
            }
            return values;
        }
        // With range 0 to 47 and six labels, raw is 7.83 and magnitude 1, so the step becomes 10
        // and the labels are 0, 10, 20, 30 and 40.
        double raw = range / mLabelCount;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step;
        if (raw <= magnitude) {
            step = magnitude;
        } else if (raw <= 2 * magnitude) {
            step = 2 * magnitude;
        } else if (raw <= 5 * magnitude) {
            step = 5 * magnitude;
        } else {
            step = 10 * magnitude;
        }
        if (mGranularity > 0f && step < mGranularity) {
            step = mGranularity;
        }
        double first = Math.ceil(min / step) * step;
        for (double v = first; v <= max + step * 1e-6; v += step) {
            values.add((float) v);
        }
        return values;
    }
}
