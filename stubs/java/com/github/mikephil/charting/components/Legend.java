package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served by a registry): a chart's legend (this stand-in draws
 * none).
 */
public class Legend extends ComponentBase {
}
