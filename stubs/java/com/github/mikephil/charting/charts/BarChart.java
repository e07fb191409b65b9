package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.DataSet;

/**
 * Stand-in for MPAndroidChart (not served by a registry): one bar per entry, in its data set's
 * colour.
 */
public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawDataSet(Canvas canvas, DataSet<?> set, float[] xs, float[] ys, float baseY, float slot) {
        for (int i = 0; i < xs.length; i++) {
            mPaint.setColor(set.getColor(i));
            // Bars span 0.8 of an x slot, not the library's default bar width of 0.85.
            canvas.drawRect(xs[i] - slot * 0.4f, Math.min(ys[i], baseY), xs[i] + slot * 0.4f,
                    Math.max(ys[i], baseY), mPaint);
        }
    }
}
