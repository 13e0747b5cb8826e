/*
 * Checks the battery saver screen against a faked memory state and a sticky battery broadcast: the
 * used and total memory text, the memory ring's used percent, the battery ring's level, where each
 * button leads, and that the memory ring's step stops at 100. start seeds both inputs before
 * building the activity.
 */
package com.s10.customwidget.toolbox.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import com.s10launcher.galaxy.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverActivityTest {

    private BatterySaverActivity start(long availBytes) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = availBytes;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // A sticky broadcast stays available to receivers registered later, so level 80 is there
        // even though the activity is built afterwards.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        BatterySaverActivity activity = Robolectric.buildActivity(BatterySaverActivity.class).setup().get();
        // Advances the main looper's clock two seconds so tasks posted with delays run before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    /**
     * Parses the first line of the host's /proc/meminfo, e.g. "MemTotal:  8000000 kB": the text
     * between ':' and the 'k' trims to 8000000; the expected figures depend on this real total.
     */
    private static long totalKb() throws Exception {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line = reader.readLine();
            return Long.parseLong(line.substring(line.indexOf(':') + 1, line.indexOf('k')).trim());
        }
    }

    @Test
    public void showsTheMemoryFiguresAndBatteryLevel() throws Exception {
        long total = totalKb();
        // Example: total 8000000 kB gives free 2000000, the text "5859MB/7812MB" (6000000/1024 and
        // 8000000/1024, integer division), freePercent 25 and a used ring of 75.
        long free = total / 4;
        BatterySaverActivity activity = start(free * 1024);

        assertEquals((total - free) / 1024 + "MB/" + total / 1024 + "MB",
                ((TextView) activity.findViewById(R.id.memory_size)).getText().toString());
        int freePercent = (int) ((float) free / total * 100);
        assertEquals(100 - freePercent, ((CircularBar) activity.findViewById(R.id.memory_status)).getProgress());
        assertEquals(80, ((CircularBar) activity.findViewById(R.id.battery_power)).getProgress());
    }

    @Test
    public void aFullMemoryRingStopsAtAHundredAndAZeroMaxStillDraws() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // Only create runs and availMem stays 0, so memory reads as fully used; the runnable is
        // driven by hand below.
        BatterySaverActivity activity = Robolectric.buildActivity(BatterySaverActivity.class).create().get();
        CircularBar ring = activity.findViewById(R.id.memory_status);
        Runnable loop = activity.new MemoryLoopRunnable();
        // Steps at most 300 times until the ring reaches 100, then once more to show a further
        // step does not push it past 100.
        for (int i = 0; i < 300 && ring.getProgress() < 100; i++) {
            loop.run();
        }
        loop.run();
        assertEquals(100, ring.getProgress());

        // With a max of 0 the ring must still draw without throwing.
        ring.setMax(0);
        ring.draw(new Canvas(Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        // totalKb times 512 bytes is half the total memory.
        BatterySaverActivity activity = start(totalKb() * 512);
        // Parallel arrays: each button click must start the activity at the same index.
        Class<?>[] targets = {HibernateActivity.class, SwitcherActivity.class, CPUMonitorActivity.class,
                AppManagerActivity.class};
        int[] buttons = {R.id.battery_hibernate, R.id.battery_swicther, R.id.battery_cpu, R.id.battery_appmanager};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(targets[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.battery_power).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
