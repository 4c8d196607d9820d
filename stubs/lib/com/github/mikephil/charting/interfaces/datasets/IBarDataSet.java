// Small replacement for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// what the chart reads from a set of bars to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {

    String getLabel();

    boolean isVisible();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getColor(int index);
}
