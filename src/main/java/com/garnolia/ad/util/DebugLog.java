package com.garnolia.ad.util;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "garnolia";

    /** Logs the calling method's name at debug level. */
    public static void trace() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 1) {
            Log.d(TAG, stack[1].getClassName() + "." + stack[1].getMethodName());
        }
    }
}
