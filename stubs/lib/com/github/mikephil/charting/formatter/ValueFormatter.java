// Small replacement for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// turns a value into the text the chart draws (axis labels go through getAxisLabel).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
