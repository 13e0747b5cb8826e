package com.s10.launcher;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils {

    /** Whether the screen is of the large or xlarge size class. */
    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size classes are ordered, so XLARGE also counts. UNDEFINED (0) gives false.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
