package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served by a registry): a chart's description text (this stand-in
 * draws none).
 */
public class Description extends ComponentBase {
}
