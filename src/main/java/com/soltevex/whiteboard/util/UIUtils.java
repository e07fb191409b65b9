/*
 * Converts density-independent pixels to screen pixels using the given resources' display metrics.
 */
package com.soltevex.whiteboard.util;

import android.content.res.Resources;
import android.util.TypedValue;

public final class UIUtils {
    public static float dipToPx(float dip, Resources res) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics());
    }
}
