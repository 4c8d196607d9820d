/*
 * Draws a bar chart of per-day values, either the amount spent or the energy in kWh, from data
 * passed in through the static setData. The list and the page type are static, so setData must run
 * before the fragment builds its view, and every instance shows whatever was set last.
 * onCreateView configures the chart and its axes. setDataSpent then turns each entry into a bar at
 * x = index + 1, labelled with the matching day.
 */
package com.nortetix.Adapter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.nortetix.Class.GraphData;
import com.nortetix.Custom.MyValueFormatter;
import com.nortetix.R;
import com.nortetix.Utils.AppConfig;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;

public class FragmentGraph extends Fragment {
    /**
     * Shared by all instances; setData swaps in the caller's list by reference.
     */
    private static ArrayList<GraphData> graphDataList = new ArrayList<>();
    /**
     * "Spent" in any letter case selects amounts, a sky-blue bar colour and a currency label; any
     * other value selects kWh and light green.
     */
    private static String pageType = "";

    public static void setData(ArrayList<GraphData> graphDataList, String type) {
        FragmentGraph.graphDataList = graphDataList;
        FragmentGraph.pageType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception during chart setup is caught, and the inflated view is still returned.
        final View view = inflater.inflate(R.layout.fragment_graph, container, false);
        try {
            final BarChart barChart = view.findViewById(R.id.barChart);
            barChart.setDrawBarShadow(false);
            barChart.setDrawValueAboveBar(true);
            barChart.getDescription().setEnabled(false);
            barChart.setMaxVisibleValueCount(60);
            barChart.setPinchZoom(false);
            // Touch and pinch zoom are turned off, leaving a static chart.
            barChart.setTouchEnabled(false);
            barChart.setDrawGridBackground(false);

            XAxis xAxis = barChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
            // One label per day, matching the number of bars.
            xAxis.setLabelCount(graphDataList.size());

            final ArrayList<String> xLabel = new ArrayList<>();
            for (int i = 0; i < graphDataList.size(); i++) {
                xLabel.add(graphDataList.get(i).day);
            }
            // Bars sit at x = 1 to n, so value - 1 indexes the day labels; for example, the bar at
            // x = 3 shows xLabel index 2, the third day.
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return xLabel.get((int) value - 1);
                }
            });

            MyValueFormatter valueFormatter = new MyValueFormatter("");
            YAxis leftAxis = barChart.getAxisLeft();
            leftAxis.setDrawGridLines(false);
            leftAxis.setLabelCount(10, false);
            leftAxis.setValueFormatter(valueFormatter);
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            // The left axis starts at zero with no extra space above the tallest bar.
            leftAxis.setSpaceTop(0f);
            leftAxis.setAxisMinimum(0f);

            YAxis rightAxis = barChart.getAxisRight();
            rightAxis.setEnabled(false);

            setDataSpent(barChart);
        } catch (Exception e) {
        }

        return view;
    }

    /**
     * Builds one entry per GraphData item, using amount as the y value on "Spent" pages and kWh
     * otherwise; x starts at 1 to match the label formatter.
     */
    private void setDataSpent(BarChart chart) {
        Typeface tfLight = ResourcesCompat.getFont(requireActivity(), R.font.montserrat_thin);
        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

        for (int i = 0; i < graphDataList.size(); i++) {
            if (pageType.equalsIgnoreCase("Spent")) {
                yVals.add(new BarEntry(
                        i + 1,
                        graphDataList.get(i).amount));
            } else {
                yVals.add(new BarEntry(
                        i + 1,
                        graphDataList.get(i).kWh));
            }
        }

        // If the chart already holds a data set, only its values are replaced and the chart is
        // refreshed. Otherwise a new set is built with its label, colour, value text size, thin
        // font and half-width bars.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(yVals);
            set1.setVisible(false);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            BarDataSet set1;
            if (pageType.equalsIgnoreCase("Spent")) {
                // The legend label puts the app's currency symbol in parentheses after the spent
                // text.
                set1 = new BarDataSet(yVals, getString(R.string.spent) + " (" + AppConfig.currencySymbol() + ")");
            } else {
                set1 = new BarDataSet(yVals, getString(R.string.kwh));
            }
            set1.setDrawIcons(false);
            if (pageType.equalsIgnoreCase("Spent")) {
                set1.setColors(new int[]{ContextCompat.getColor(requireActivity(), R.color.colorSkyBlue)});
            } else {
                set1.setColors(new int[]{ContextCompat.getColor(requireActivity(), R.color.colorLightGreen)});
            }
            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);
            BarData data = new BarData(dataSets);
            data.setValueTextSize(8f);
            data.setValueTypeface(tfLight);
            // A bar width of 0.5 leaves a half-unit gap between bars, which are spaced one x unit
            // apart.
            data.setBarWidth(0.5f);
            chart.setData(data);
        }
    }
}
