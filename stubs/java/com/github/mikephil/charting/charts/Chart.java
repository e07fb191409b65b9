/*
 * Holds the data, paints and content area its subclasses draw with; unlike MPAndroidChart's Chart,
 * it has no touch handling, highlighting or animation.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Stand-in for MPAndroidChart (not served by a registry): a plain view that keeps the data it is
 * given and draws it simply. The legend and the description are kept, not drawn.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T mData;
    protected final Legend mLegend = new Legend();
    protected Description mDescription = new Description();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat mDefaultFormat = new DecimalFormat("0.#");

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A fixed inset of 1.5 text sizes per side, not sized to fit a legend as in
        // MPAndroidChart.
        float pad = mTextPaint.getTextSize() * 1.5f;
        mViewPortHandler.getContentRect().set(getPaddingLeft() + pad, getPaddingTop() + pad,
                w - getPaddingRight() - pad, h - getPaddingBottom() - pad);
    }

    /** The label of an entry: its data set's formatter's, or the number itself. */
    protected String formatValue(DataSet<?> set, Entry entry, int dataSetIndex) {
        return set.getValueFormatter() != null
                ? set.getValueFormatter().getFormattedValue(entry.getY(), entry, dataSetIndex, mViewPortHandler)
                : mDefaultFormat.format(entry.getY());
    }
}
