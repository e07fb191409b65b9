/*
 * Draws the first data set as slices clockwise from the top, with value labels and a plain white
 * hole; MPAndroidChart's PieChart also draws a translucent ring around the hole by default.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Stand-in for MPAndroidChart (not served by a registry): a pie of its data set's entries, one
 * slice each in the entry's colour, with the value label on the slice.
 */
public class PieChart extends Chart<PieData> {
    private boolean mDrawHole = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the middle is left blank, as in a ring. */
    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null || mData.getDataSets().isEmpty()) return;
        PieDataSet set = mData.getDataSets().get(0);
        float total = 0;
        for (PieEntry e : set.getEntries()) {
            total += Math.max(0, e.getY());
        }
        if (total <= 0) return;

        RectF area = mViewPortHandler.getContentRect();
        float radius = Math.min(area.width(), area.height()) / 2;
        float cx = area.centerX(), cy = area.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = 270;
        for (int i = 0; i < set.getEntries().size(); i++) {
            float sweep = Math.max(0, set.getEntries().get(i).getY()) / total * 360;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, mPaint);
            angle += sweep;
        }
        if (mDrawHole) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius / 2, mPaint);
        }
        mTextPaint.setColor(set.getValueTextColor());
        angle = 270;
        for (int i = 0; i < set.getEntries().size(); i++) {
            PieEntry e = set.getEntries().get(i);
            float sweep = Math.max(0, e.getY()) / total * 360;
            double mid = Math.toRadians(angle + sweep / 2);
            float r = radius * (mDrawHole ? 0.75f : 0.6f);
            canvas.drawText(formatValue(set, e, 0), cx + (float) Math.cos(mid) * r,
                    cy + (float) Math.sin(mid) * r, mTextPaint);
            angle += sweep;
        }
    }
}
