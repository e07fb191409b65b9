package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart (not served by a registry): one slice, with a value and any data.
 */
public class PieEntry extends Entry {
    public PieEntry(float value, Object data) {
        super(0f, value, data);
    }
}
