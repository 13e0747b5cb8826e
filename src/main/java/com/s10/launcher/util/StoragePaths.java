/*
 * Gives the external storage directory's path without a trailing slash; callers add their own.
 */
package com.s10.launcher.util;

import android.os.Environment;

public class StoragePaths {
    /** The external storage root. */
    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
