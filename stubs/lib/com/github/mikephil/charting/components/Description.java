// Small replacement for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// the chart's description; the app only switches it off, and this replacement draws no description text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
