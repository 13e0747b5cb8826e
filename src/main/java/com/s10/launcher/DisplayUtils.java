/*
 * Converts dp to whole pixels using the display density, e.g. 10 dp at density 1.5 gives 15.
 */
package com.s10.launcher;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {
    public static int dpToPx(float dp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }
}
