package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart (not served by a registry): one bar.
 */
public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
