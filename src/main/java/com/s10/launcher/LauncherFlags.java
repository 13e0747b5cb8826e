package com.s10.launcher;

import android.os.Build;

/** API-level flags read by the launcher's screens and services. */
public final class LauncherFlags {
    /**
     * Set once when the class loads; the device's SDK level cannot change while the process lives.
     */
    public static final boolean ATLEAST_MARSHMALLOW = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean ATLEAST_NOUGAT_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    public static final boolean ATLEAST_OREO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
}
