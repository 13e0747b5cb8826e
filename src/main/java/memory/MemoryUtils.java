/*
 * Reads the device's total memory from /proc/meminfo and its available memory from
 * ActivityManager, and gives used memory as total minus available. Separately, it asks
 * ActivityManager to kill the background processes of every package except this app's.
 */
package memory;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** The device's memory figures, in bytes, and the cleaning of other apps' background processes. */
public class MemoryUtils {

    /** Kills the background processes of every other running app. */
    public static void cleanMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses returns null when no processes are running, and then nothing is
        // killed.
        if (am.getRunningAppProcesses() == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.pkgList == null) {
                continue;
            }
            for (String pkg : process.pkgList) {
                // The own package is skipped so this app is not killed. Every other package listed
                // in a process's pkgList is killed, including packages that share that process.
                if (!pkg.equals(context.getPackageName())) {
                    am.killBackgroundProcesses(pkg);
                }
            }
        }
    }

    /** MemTotal of /proc/meminfo in bytes, 0 when it can't be read. */
    public static long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Stripping every non-digit leaves the kilobyte figure. For example,
                    // "MemTotal:  3882440 kB" becomes 3882440, and times 1024 that is 3975618560
                    // bytes.
                    return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
                }
            }
        } catch (IOException | NumberFormatException e) {
        }
        return 0;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    public static long getUsedMemory(Context context) {
        return getTotalMemory() - getAvailableMemory(context);
    }
}
