/*
 * Copies the system's running process list into a new ArrayList. When getRunningAppProcesses gives
 * null, it returns an empty list instead, so callers may modify the result freely.
 */
package com.s10.launcher.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ProcessHelper {

    /** The running app processes, empty when the system gives none. */
    public static ArrayList<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        return processes == null ? new ArrayList<ActivityManager.RunningAppProcessInfo>()
                : new ArrayList<ActivityManager.RunningAppProcessInfo>(processes);
    }
}
