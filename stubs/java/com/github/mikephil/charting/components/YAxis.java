package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served by a registry): a chart's value axis.
 */
public class YAxis extends AxisBase {
}
