/*
 * Formats chart values with grouping and two decimals, adding a caller-given suffix to entry
 * values and to positive y-axis labels.
 */
package com.nortetix.Custom;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public class MyValueFormatter extends ValueFormatter {

    private final DecimalFormat mFormat;
    private String suffix;

    public MyValueFormatter(String suffix) {
        // Always two decimals: 1234.5 with suffix " kWh" gives "1,234.50 kWh".
        this.mFormat = new DecimalFormat("###,###,###,##0.00");
        this.suffix = suffix;
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value) + suffix;
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        // X-axis labels never get the suffix; on other axes zero and negative values lose it too.
        if (axis instanceof XAxis) {
            return mFormat.format(value);
        } else if (value > 0) {
            return mFormat.format(value) + suffix;
        } else {
            return mFormat.format(value);
        }
    }

}
