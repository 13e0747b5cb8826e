package com.s10.customwidget.toolbox.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Installs apps and running processes for the battery toolbox tests. */
final class TestApps {
    private final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();

    /** Installs an app; running ones also get a process (pid = its index + 100). */
    TestApps add(String pkg, String label, int flags, String processName, boolean running) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.processName = processName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = label;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).installPackage(info);
        if (running) {
            // The pid counts only the running apps added so far, giving 100, 101 and so on, not
            // the index among all installed apps.
            processes.add(new ActivityManager.RunningAppProcessInfo(processName, processes.size() + 100,
                    new String[]{pkg}));
            // The whole list is set again on each call, so later running apps join the earlier
            // ones instead of replacing them.
            shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        }
        return this;
    }

    /** Runs the main looper until the check holds (a worker thread hands it its data). */
    static void idleUntil(java.util.function.BooleanSupplier check) throws InterruptedException {
        // This stops after at most 500 rounds of about 10 ms, roughly 5 s, and returns silently.
        // If the check never held, the caller's asserts fail.
        for (int i = 0; i < 500 && !check.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the worker thread time to post its result to the looper.
            Thread.sleep(10);
        }
    }
}
