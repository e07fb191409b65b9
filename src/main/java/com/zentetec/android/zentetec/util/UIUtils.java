package com.zentetec.android.zentetec.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen measurement helpers.
 */
public class UIUtils {

    /** Pixels for a length in dp on this screen, rounded (32dp gives 64px on xhdpi). */
    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
