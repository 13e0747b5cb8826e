/*
 * Checks the CPU monitor screen: only running user apps outside the
 * com.s10launcher.galaxy.launcher package are listed, rows and their stop buttons open details
 * pages, an empty result hides the progress image and halts its animation, and leaving the screen
 * halts the countdown. Each test polls with TestApps.idleUntil, because the adapter appears only
 * after repeated looper runs.
 */
package com.s10.customwidget.toolbox.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ClipDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.s10launcher.galaxy.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CPUMonitorActivityTest {

    @Test
    public void listsRunningUserAppsAndOpensTheirDetails() throws Exception {
        // Of these five only Mail and Maps should be listed: Core is a system app, Idle has no
        // process, and the launcher package is left out although it runs.
        new TestApps().add("com.example.mail", "Mail", 0, "com.example.mail", true)
                .add("android.core", "Core", ApplicationInfo.FLAG_SYSTEM, "system", true)
                .add("com.example.idle", "Idle", 0, "com.example.idle", false)
                .add("com.s10launcher.galaxy.launcher", "Launcher", 0, "com.s10launcher.galaxy.launcher", true)
                .add("com.example.maps", "Maps", 0, "com.example.maps", true);
        CPUMonitorActivity activity = Robolectric.buildActivity(CPUMonitorActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.cpu_list);
        // idleUntil gives up after 500 tries without failing, so a wrong count shows up in the
        // assertions that follow.
        TestApps.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        assertEquals("Mail", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        assertEquals("Maps", ((TextView) list.getChildAt(1).findViewById(R.id.app_name)).getText().toString());
        // With rows present the info view stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.info).getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.mail", details.getDataString());
        // The stop button inside a row also opens the details page, here for Maps.
        list.getChildAt(1).findViewById(R.id.app_stop).performClick();
        assertEquals("package:com.example.maps", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withNoRunningAppTheEmptyListShowsAndTheAnimationStops() throws Exception {
        // An empty process list means no app counts as running.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(new ArrayList<>());
        CPUMonitorActivity activity = Robolectric.buildActivity(CPUMonitorActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.cpu_list);
        TestApps.idleUntil(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());

        // The progress image is a ClipDrawable; its level is sampled and must be unchanged after
        // 150 main looper tasks, showing no animation step is still being posted.
        ClipDrawable clip = (ClipDrawable) ((ImageView) activity.findViewById(R.id.progressbar)).getDrawable();
        int level = clip.getLevel();
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(level, clip.getLevel());
    }

    @Test
    public void leavingTheScreenStopsTheCountdown() throws Exception {
        ActivityController<CPUMonitorActivity> controller = Robolectric.buildActivity(CPUMonitorActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.cpu_list);
        TestApps.idleUntil(() -> list.getAdapter() != null);
        TextView countdown = controller.get().findViewById(R.id.progressbar_textview);
        // The countdown reads 10 once the list has loaded.
        assertEquals("10", countdown.getText().toString());

        controller.pause().stop().destroy();
        // Eleven seconds of looper time after destruction leave the text at "10", so no tick
        // reaches the destroyed screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("10", countdown.getText().toString());
    }
}
