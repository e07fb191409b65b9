/*
 * Draws only straight segments in each set's first colour; MPAndroidChart's LineChart also draws
 * circles at the points by default.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * Stand-in for MPAndroidChart (not served by a registry): a line through each data set's entries.
 */
public class LineChart extends BarLineChartBase<ChartData<DataSet<Entry>>> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawDataSet(Canvas canvas, DataSet<?> set, float[] xs, float[] ys, float baseY, float slot) {
        mPaint.setColor(set.getColor(0));
        mPaint.setStrokeWidth(3);
        for (int i = 1; i < xs.length; i++) {
            canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], mPaint);
        }
    }
}
