package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * Stand-in for MPAndroidChart (not served by a registry): a chart of values over x positions, with
 * an x axis and a value axis on either side. It scales the data to the view; a subclass draws the
 * points of each data set.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final XAxis mXAxis = new XAxis();
    private boolean mAutoScaleMinMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    /** When set, the value axis spans the data only; otherwise it also takes in 0. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMax = enabled;
    }

    /** Draws one data set's points; slot is the width given to one x step. */
    protected abstract void drawDataSet(Canvas canvas, DataSet<?> set, float[] xs, float[] ys, float baseY, float slot);

    @Override
    protected void onDraw(Canvas canvas) {
        // Without data this draws nothing, whereas the library shows its no-data text.
        if (mData == null) return;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float minY = mAutoScaleMinMax ? Float.MAX_VALUE : 0, maxY = mAutoScaleMinMax ? -Float.MAX_VALUE : 0;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) return;
        if (maxY <= minY) maxY = minY + 1;

        RectF area = mViewPortHandler.getContentRect();
        float slot = area.width() / (maxX - minX + 1);
        float scale = area.height() / (maxY - minY);
        float baseY = area.bottom - (Math.max(minY, Math.min(0, maxY)) - minY) * scale;
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            DataSet<? extends Entry> set = mData.getDataSets().get(s);
            int n = set.getEntries().size();
            float[] xs = new float[n], ys = new float[n];
            for (int i = 0; i < n; i++) {
                xs[i] = area.left + (set.getEntries().get(i).getX() - minX + 0.5f) * slot;
                ys[i] = area.bottom - (set.getEntries().get(i).getY() - minY) * scale;
            }
            drawDataSet(canvas, set, xs, ys, baseY, slot);
            mTextPaint.setColor(set.getValueTextColor());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < n; i++) {
                canvas.drawText(formatValue(set, set.getEntries().get(i), s), xs[i], ys[i] - 4, mTextPaint);
            }
        }

        mTextPaint.setColor(0xFF666666);
        if (mXAxis.isEnabled()) {
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP
                    ? area.top - 4 : area.bottom + mTextPaint.getTextSize();
            boolean inside = mXAxis.isAvoidFirstLastClippingEnabled();
            for (float x = minX; x <= maxX; x++) {
                mTextPaint.setTextAlign(inside && x == minX ? Paint.Align.LEFT
                        : inside && x + 1 > maxX ? Paint.Align.RIGHT : Paint.Align.CENTER);
                float px = inside && x == minX ? area.left : inside && x + 1 > maxX ? area.right
                        : area.left + (x - minX + 0.5f) * slot;
                canvas.drawText(mXAxis.getFormattedLabel(x), px, y, mTextPaint);
            }
        }
        drawAxis(canvas, mAxisLeft, Paint.Align.LEFT, getPaddingLeft(), minY, maxY, area);
        drawAxis(canvas, mAxisRight, Paint.Align.RIGHT, getWidth() - getPaddingRight(), minY, maxY, area);
    }

    private void drawAxis(Canvas canvas, YAxis axis, Paint.Align align, float x, float minY, float maxY, RectF area) {
        if (!axis.isEnabled()) return;
        mTextPaint.setTextAlign(align);
        // Only the top and bottom values get labels, and no grid lines are drawn; the library
        // spreads several labels and grid lines along the axis.
        canvas.drawText(axis.getFormattedLabel(maxY), x, area.top + mTextPaint.getTextSize(), mTextPaint);
        canvas.drawText(axis.getFormattedLabel(minY), x, area.bottom, mTextPaint);
    }
}
