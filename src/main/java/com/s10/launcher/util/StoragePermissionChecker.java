/*
 * Asks the package manager whether the named package, not necessarily this one, holds
 * READ_EXTERNAL_STORAGE. Any answer but PERMISSION_GRANTED gives false.
 */
package com.s10.launcher.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class StoragePermissionChecker {

    /** Whether the package holds the permission to read storage. */
    public static boolean hasPermission(Context context, String packageName) {
        return context.getPackageManager().checkPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE, packageName)
                == PackageManager.PERMISSION_GRANTED;
    }
}
