package com.zentetec.android.zentetec.util;

import android.os.Build;
import android.webkit.WebSettings;

/**
 * Calls that only some Android versions offer.
 */
public class CompatibilityHelper {

    /** Shows or hides the on-screen zoom buttons where the platform has them (API 11+). */
    public static void setDisplayZoomControls(WebSettings settings, boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(show);
        }
    }
}
