// Small replacement for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// a bar chart view with only the members Adapter/FragmentGraph calls. It draws its bars from the data
// sets, the x and y axis labels through their value formatters, the values above the bars and a legend.
// It takes no touch input.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends View, while MPAndroidChart's BarChart is a ViewGroup through its Chart base class; there
 * are no legend, animation or highlight members here, and the legend drawn below cannot be
 * switched off.
 */
public class BarChart extends View {

    private BarData mData;
    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();

    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;
    private boolean mDrawGridBackground = false;
    private boolean mPinchZoom = false;
    private boolean mTouchEnabled = true;
    private int mMaxVisibleValueCount = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bar values are always printed with this pattern, ignoring any value formatter on the data
     * sets, whereas MPAndroidChart formats each value through its data set's value formatter.
     */
    private final DecimalFormat mValueFormat = new DecimalFormat("###,###,##0.##");
    private final RectF mRect = new RectF();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
        invalidate();
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
        invalidate();
    }

    /**
     * The description returned here is never drawn, unlike MPAndroidChart, which draws an enabled
     * description's text at the chart's lower right.
     */
    public Description getDescription() {
        return mDescription;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleValueCount = count;
        invalidate();
    }

    /** Kept as set: this replacement has no zooming. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    /** Kept as set: this replacement takes no touch input. */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public BarData getData() {
        return mData;
    }

    public void setData(BarData data) {
        mData = data;
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mTextPaint.setTypeface(null);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(dp(12f));

        if (mData == null || mData.getEntryCount() == 0) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }

        // Value ranges: x around the bar centres, y from the axis minimum to the highest bar plus the top space.
        float barWidth = mData.getBarWidth() > 0f ? mData.getBarWidth() : 1f;
        float xMin = mData.getXMin() - barWidth / 2f;
        float xMax = mData.getXMax() + barWidth / 2f;
        float yMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : Math.min(0f, mData.getYMin());
        float yMax = Math.max(mData.getYMax(), yMin);
        if (yMax - yMin == 0f) {
            yMax = yMin + 1f;
        }
        yMax = yMax + (yMax - yMin) * mAxisLeft.getSpaceTop() / 100f;

        // Labels, through the axes' formatters.
        mTextPaint.setTextSize(dp(10f));
        float labelHeight = mTextPaint.getFontSpacing();
        List<Float> yValues = mAxisLeft.computeLabelValues(yMin, yMax);
        List<String> leftLabels = axisLabels(mAxisLeft, yValues);
        List<String> rightLabels = axisLabels(mAxisRight, yValues);
        List<Float> xValues = mXAxis.isEnabled()
                ? mXAxis.computeLabelValues(mData.getXMin(), mData.getXMax()) : new ArrayList<Float>();
        List<String> xLabels = axisLabels(mXAxis, xValues);

        // Content area.
        float pad = dp(10f);
        float left = pad + outsideWidth(mAxisLeft, leftLabels);
        float right = getWidth() - pad - outsideWidth(mAxisRight, rightLabels);
        float top = pad;
        float bottom = getHeight() - pad - legendHeight();
        if (mXAxis.isEnabled()) {
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom -= labelHeight + dp(4f);
            } else {
                top += labelHeight + dp(4f);
            }
        }
        if (mDrawValueAboveBar) {
            mTextPaint.setTextSize(dp(mData.getValueTextSize()));
            top += mTextPaint.getFontSpacing();
        }
        if (right <= left || bottom <= top) {
            return;
        }
        float scaleX = (right - left) / (xMax - xMin);
        float scaleY = (bottom - top) / (yMax - yMin);

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, mPaint);
        }

        // Grid lines.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        mPaint.setColor(Color.GRAY);
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            for (float v : xValues) {
                float x = left + (v - xMin) * scaleX;
                canvas.drawLine(x, top, x, bottom, mPaint);
            }
        }
        if ((mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled())
                || (mAxisRight.isEnabled() && mAxisRight.isDrawGridLinesEnabled())) {
            for (float v : yValues) {
                float y = bottom - (v - yMin) * scaleY;
                canvas.drawLine(left, y, right, y, mPaint);
            }
        }

        // Bars, and their values.
        float base = Math.max(yMin, Math.min(0f, yMax));
        boolean drawValues = mData.getEntryCount() < mMaxVisibleValueCount;
        canvas.save();
        canvas.clipRect(left, 0, right, getHeight());
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            if (!set.isVisible()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float x1 = left + (e.getX() - barWidth / 2f - xMin) * scaleX;
                float x2 = left + (e.getX() + barWidth / 2f - xMin) * scaleX;
                float yValue = Math.max(yMin, Math.min(yMax, e.getY()));
                float yTop = bottom - (Math.max(yValue, base) - yMin) * scaleY;
                float yBottom = bottom - (Math.min(yValue, base) - yMin) * scaleY;
                mPaint.setStyle(Paint.Style.FILL);
                if (mDrawBarShadow) {
                    // The shadow is always this grey, while MPAndroidChart takes each data set's
                    // bar shadow colour, which defaults to the same grey.
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(x1, top, x2, bottom, mPaint);
                }
                mPaint.setColor(set.getColor(i));
                mRect.set(x1, yTop, x2, yBottom);
                canvas.drawRect(mRect, mPaint);

                if (drawValues) {
                    mTextPaint.setTextSize(dp(mData.getValueTextSize()));
                    mTextPaint.setTypeface(mData.getValueTypeface());
                    // Values are always drawn in black, ignoring any value text colour set on the
                    // data, whereas MPAndroidChart uses each data set's value colours.
                    mTextPaint.setColor(Color.BLACK);
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    float textY = mDrawValueAboveBar ? yTop - dp(4.5f) : yTop + mTextPaint.getTextSize() + dp(4.5f);
                    canvas.drawText(mValueFormat.format(e.getY()), (x1 + x2) / 2f, textY, mTextPaint);
                }
            }
        }
        canvas.restore();

        // Axis lines and labels.
        mTextPaint.setTypeface(null);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(dp(10f));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GRAY);
        if (mXAxis.isEnabled()) {
            boolean atBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float lineY = atBottom ? bottom : top;
            canvas.drawLine(left, lineY, right, lineY, mPaint);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            float textY = atBottom ? bottom + dp(4f) + labelHeight - mTextPaint.descent() : top - dp(4f) - mTextPaint.descent();
            for (int i = 0; i < xValues.size(); i++) {
                canvas.drawText(xLabels.get(i), left + (xValues.get(i) - xMin) * scaleX, textY, mTextPaint);
            }
        }
        drawYAxis(canvas, mAxisLeft, leftLabels, yValues, left, true, bottom, top, yMin, scaleY);
        drawYAxis(canvas, mAxisRight, rightLabels, yValues, right, false, bottom, top, yMin, scaleY);

        // Legend: one colour square and label per set, under the chart.
        float legendX = pad;
        float legendY = getHeight() - pad;
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(dp(10f));
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            if (set.getLabel() == null) {
                continue;
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor(0));
            canvas.drawRect(legendX, legendY - dp(8f), legendX + dp(8f), legendY, mPaint);
            legendX += dp(8f) + dp(5f);
            canvas.drawText(set.getLabel(), legendX, legendY - mTextPaint.descent(), mTextPaint);
            legendX += mTextPaint.measureText(set.getLabel()) + dp(10f);
        }
    }

    private List<String> axisLabels(AxisBase axis, List<Float> values) {
        List<String> labels = new ArrayList<>();
        if (axis.isEnabled()) {
            for (float v : values) {
                labels.add(axis.getValueFormatter().getAxisLabel(v, axis));
            }
        }
        return labels;
    }

    private float outsideWidth(YAxis axis, List<String> labels) {
        if (!axis.isEnabled() || axis.getLabelPosition() != YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            return 0f;
        }
        float width = 0f;
        for (String label : labels) {
            width = Math.max(width, mTextPaint.measureText(label));
        }
        return width + dp(5f);
    }

    private float legendHeight() {
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            if (mData.getDataSetByIndex(s).getLabel() != null) {
                return dp(8f) + dp(6f);
            }
        }
        return 0f;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, List<String> labels, List<Float> values, float lineX,
                           boolean isLeft, float bottom, float top, float yMin, float scaleY) {
        if (!axis.isEnabled()) {
            return;
        }
        canvas.drawLine(lineX, top, lineX, bottom, mPaint);
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        boolean alignRight = isLeft == outside;
        mTextPaint.setTextAlign(alignRight ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textX = alignRight ? lineX - dp(5f) : lineX + dp(5f);
        for (int i = 0; i < values.size(); i++) {
            float y = bottom - (values.get(i) - yMin) * scaleY;
            canvas.drawText(labels.get(i), textX, y + mTextPaint.getTextSize() / 3f, mTextPaint);
        }
    }
}
