/*
 * Robolectric tests that start the Launcher with faked memory figures and check its three memory
 * widgets (the boost icon, the boost circle and the cleanup bar) and the boost result popup. Each
 * test first gives the shadow ActivityManager a free figure and a process list through
 * setAvailable, then starts the launcher. It finds a widget by class among the drag layer's
 * children, then sets a new free figure before tapping, so the clean sees memory change. Time
 * passes only through idle, which steps the main looper 10 ms at a time. The outcome is read back
 * from started activities, toasts, shared preferences and the package the clean killed.
 */
package com.s10.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnorio.lib.boost.ClearBoostView;
import com.s10.customwidget.CleanupWidgetView;
import com.s10.customwidget.ClearViewIcon;
import com.s10.customwidget.PopupBoostDialog;
import com.s10launcher.galaxy.launcher.R;

import java.time.Duration;
import java.util.Arrays;

import memory.MemoryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * One mebibyte, 1,048,576 bytes; 512 * MB is 536,870,912.
     */
    static final long MB = 1 << 20;
    /**
     * Read once when the class loads. setAvailable reports it as totalMem, and every expected
     * share in these tests is a fraction of it.
     */
    static final long TOTAL = MemoryUtils.getTotalMemory();

    Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, because the state it resets is static and would carry over from
        // the previous test.
        prepareCleaners();
    }

    static void prepareCleaners() {
        // The cleaners run their tasks at once; their results still come back through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The cleaning flag is static on ClearViewIcon, so a value left by an earlier test would
        // otherwise still be set.
        ClearViewIcon.setCleaningState(false);
        // Animation frames run only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
    }

    /** Sets the free memory; another app's process and this app's run. */
    static void setAvailable(long available) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // The free figure the widgets read; for example TOTAL / 4 makes the icon show "25%" and
        // the cleanup bar 75, as launcherShowsTheThreeWidgets checks.
        info.availMem = available;
        info.totalMem = TOTAL;
        shadowOf(am).setMemoryInfo(info);
        // Two processes are listed, one of another package and one of this app; the tests expect
        // com.other.app to be the package killed.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.pkgList = new String[] {"com.other.app"};
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo();
        own.pkgList = new String[] {app.getPackageName()};
        shadowOf(am).setProcesses(Arrays.asList(other, own));
    }

    /** Moves the clock in 10 ms steps, running what falls due. */
    static void idle(long ms) {
        // Steps 10 ms at a time so posted frames and delayed messages run in order; a span that is
        // not a multiple of 10 rounds up, e.g. idle(15) runs two steps, 20 ms in all.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static Launcher startLauncher() {
        // setup() takes the activity through create, start and resume; the 2 s idle then runs work
        // posted during startup before any layout is read.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        idle(2000);
        return launcher;
    }

    /**
     * Returns the first direct child of the drag layer of the given type; views nested deeper are
     * not searched.
     */
    static <T extends View> T child(Launcher launcher, Class<T> type) {
        DragLayer layer = launcher.getDragLayer();
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (type.isInstance(layer.getChildAt(i))) {
                return type.cast(layer.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String killedPackage() {
        // The shadow ActivityManager records the last package passed to killBackgroundProcesses,
        // which is how a clean's kill is seen.
        return shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .getBackgroundPackage();
    }

    /**
     * Checks that a result popup was started and carries the expected message extra.
     */
    static void assertBoostResult(Intent intent, String message) {
        assertNotNull(intent);
        assertEquals(PopupBoostDialog.class.getName(), intent.getComponent().getClassName());
        assertEquals(message, intent.getStringExtra("message"));
    }

    @Test
    public void launcherShowsTheThreeWidgets() {
        setAvailable(TOTAL / 4);
        Launcher launcher = startLauncher();
        assertEquals(launcher.getWindowManager().getDefaultDisplay().getWidth(),
                Launcher.screenSize.x);

        ClearViewIcon boost = child(launcher, ClearViewIcon.class);
        ClearBoostView circle = child(launcher, ClearBoostView.class);
        CleanupWidgetView cleaner = child(launcher, CleanupWidgetView.class);
        // One cell is a quarter of the screen width, e.g. 270 px on a 1080 px screen. The icon is
        // one cell wide, the circle starts one cell in, and the cleaner spans all four cells on
        // the row below.
        int cell = Launcher.screenSize.x / 4;
        assertEquals(cell, boost.getWidth());
        assertEquals(cell, circle.getLeft());
        assertEquals(4 * cell, cleaner.getWidth());
        assertEquals(cell, cleaner.getTop());

        assertEquals("25%", ((TextView) boost.findViewById(R.id.clear_progress)).getText());
        // The fan stays hidden until the circle is tapped.
        assertEquals(View.GONE, circle.fanView.getVisibility());
        assertEquals(75, ((ProgressBar) cleaner.findViewById(R.id.memory_progress)).getProgress());
        assertEquals("Free: " + format.SizeFormatter.formatSize(TOTAL / 4),
                ((TextView) cleaner.findViewById(R.id.last_mem)).getText().toString());
    }

    @Test
    public void boostIconTapCleansRunsTheGaugeAndShowsTheResult() {
        // Free starts 512 MB under a quarter and is raised at the tap to half a MB over it. The
        // clean sees 512.5 MB freed, which the test expects as "512 MB".
        setAvailable(TOTAL / 4 - 512 * MB);
        Launcher launcher = startLauncher();
        ClearViewIcon boost = child(launcher, ClearViewIcon.class);
        // Shown, as on a device: the icon hears its own clean's update broadcast.
        boost.dispatchWindowVisibilityChanged(View.VISIBLE);
        TextView gauge = boost.findViewById(R.id.clear_progress);
        setAvailable(TOTAL / 4 + MB / 2);

        // The tappable icon is the icon's last child.
        View icon = boost.getChildAt(boost.getChildCount() - 1);
        // The second tap comes while the first clean is still running; a later check finds only
        // one result popup started.
        icon.performClick();
        icon.performClick();
        assertTrue(ClearViewIcon.isCleaning());
        // The gauge counts down to 0, then up to the new free share.
        int lowest = 100;
        // 300 steps of 10 ms, 3 s in all, recording the lowest percentage the gauge showed.
        for (int i = 0; i < 300; i++) {
            idle(10);
            lowest = Math.min(lowest, Integer.parseInt(gauge.getText().toString().replace("%", "")));
        }
        assertTrue(lowest <= 1);
        // Ends at the new free share: (TOTAL / 4 + MB / 2) / TOTAL rounds to 25.
        assertEquals("25%", gauge.getText().toString());
        // A further 2 s so the result popup is started.
        idle(2000);

        assertEquals("com.other.app", killedPackage());
        Intent result = shadowOf(launcher).getNextStartedActivity();
        assertBoostResult(result, "512 MB of memory released");
        // 90 degrees is 25% of 360, the free share after the clean.
        assertEquals(90f, result.getFloatExtra("sweepAngle", 0), 0.5f);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(ClearViewIcon.isCleaning());
        // The new free share is stored in the icon's preferences, as 0.25 within 0.01.
        assertEquals(0.25f, app.getSharedPreferences(ClearViewIcon.FILE_PREF, 0)
                .getFloat(ClearViewIcon.KEY_PROGRESS, 0), 0.01f);
    }

    @Test
    public void boostIconReportsNothingWhenNoMemoryWasFreed() {
        // Free is the same at start and at the tap, so the clean frees nothing.
        setAvailable(TOTAL / 4);
        Launcher launcher = startLauncher();
        ClearViewIcon boost = child(launcher, ClearViewIcon.class);
        boost.getChildAt(boost.getChildCount() - 1).performClick();
        idle(4000);
        assertBoostResult(shadowOf(launcher).getNextStartedActivity(), "No memory to release");
    }

    @Test
    public void gaugePicksTheMinMidOrFullImageAt50And85() {
        setAvailable(TOTAL / 4);
        Launcher launcher = startLauncher();
        ClearViewIcon boost = child(launcher, ClearViewIcon.class);
        ImageView image = boost.findViewById(R.id.iv_progress);
        // Free shares of 50%, 51%, 85% and 86%. The expected images show that exactly 50 still
        // uses min, above 50 up to 85 uses mid, and above 85 uses full.
        long[] free = {TOTAL / 2, TOTAL / 2 + TOTAL / 100, TOTAL * 85 / 100, TOTAL * 86 / 100};
        int[] images = {R.drawable.loading_min, R.drawable.loading_mid, R.drawable.loading_mid,
                R.drawable.loading_full};
        for (int i = 0; i < free.length; i++) {
            setAvailable(free[i]);
            boost.updateData();
            ClipDrawable clip = (ClipDrawable) image.getDrawable();
            assertEquals(i + "", images[i], shadowOf(clip.getDrawable()).getCreatedFromResId());
            // A ClipDrawable level runs from 0 to 10000, so the rounded share is times 100; 86%
            // gives 8600.
            assertEquals(Math.round(free[i] * 100f / TOTAL) * 100, clip.getLevel());
        }
    }

    @Test
    public void gaugeTextTakesTheThemeScaleOnce() {
        // The scale is stored before the launcher starts so the icon reads it while being built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("pref_icon_scale", 1.5f).commit();
        ClearViewIcon boost = child(startLauncher(), ClearViewIcon.class);
        // Measuring again must not scale the text twice. The expected size is 14sp times 1.5, cut
        // to an int; at a scaled density of 1 that is 21 px.
        boost.measure(View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY));
        float sp14 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, app.getResources().getDisplayMetrics());
        assertEquals((int) (sp14 * 1.5f), ((TextView) boost.findViewById(R.id.clear_progress)).getTextSize(), 0);
    }

    @Test
    public void cleanerBarTapCleansAndToastsWhatWasFreed() {
        setAvailable(TOTAL / 4);
        Launcher launcher = startLauncher();
        CleanupWidgetView cleaner = child(launcher, CleanupWidgetView.class);
        ProgressBar bar = cleaner.findViewById(R.id.memory_progress);
        // Free rises by 512 MB between start and tap.
        setAvailable(TOTAL / 4 + 512 * MB);

        View clean = cleaner.findViewById(R.id.part_fastclean);
        clean.performClick();
        // A tap during a running clean; the single toast checked below shows it starts no second
        // clean.
        clean.performClick();
        idle(3000);
        assertEquals("com.other.app", killedPackage());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("512 MB of memory released", ShadowToast.getTextOfLatestToast());
        // The bar shows the used share after the clean: TOTAL * 3 / 4 - 512 MB as a rounded
        // percent.
        assertEquals(Math.round((TOTAL * 3 / 4 - 512 * MB) * 100f / TOTAL), bar.getProgress());
        assertEquals("Free: " + format.SizeFormatter.formatSize(TOTAL / 4 + 512 * MB),
                ((TextView) cleaner.findViewById(R.id.last_mem)).getText().toString());

        // Use did not fall this time.
        clean.performClick();
        // Free did not change since the first clean, so this run frees nothing.
        idle(3000);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("No memory to release", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boostCircleTapRunsTheFanAndShowsTheResult() {
        setAvailable(TOTAL / 4 - 512 * MB);
        Launcher launcher = startLauncher();
        ClearBoostView circle = child(launcher, ClearBoostView.class);
        setAvailable(TOTAL / 4 + MB / 2);

        // A double tap, as with the icon; only one result popup is expected.
        circle.loadingCircle.performClick();
        circle.loadingCircle.performClick();
        // After 700 ms the fan is showing.
        idle(700);
        assertEquals(View.VISIBLE, circle.fanView.getVisibility());
        float turned = 0;
        // 20 steps of 50 ms, 1 s in all, recording the largest rotation so the fan is seen to
        // turn.
        for (int i = 0; i < 20; i++) {
            idle(50);
            turned = Math.max(turned, circle.fanView.getRotation());
        }
        assertTrue(turned > 0);
        // 1.5 s more, after which the fan is hidden again.
        idle(1500);
        assertEquals(View.GONE, circle.fanView.getVisibility());

        assertEquals("com.other.app", killedPackage());
        Intent result = shadowOf(launcher).getNextStartedActivity();
        assertBoostResult(result, "512 MB of memory released");
        assertEquals(90f, result.getFloatExtra("sweepAngle", 0), 0.5f);
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void boostResultShowsTheShareLeftAndATapClosesIt() {
        // Built by hand with the same extras the boost widgets send.
        Intent intent = new Intent(app, PopupBoostDialog.class)
                .putExtra("message", "512 MB of memory released").putExtra("sweepAngle", 90f);
        PopupBoostDialog dialog = Robolectric.buildActivity(PopupBoostDialog.class, intent)
                .setup().get();
        assertEquals("512 MB of memory released",
                ((TextView) dialog.findViewById(R.id.boost_message)).getText().toString());
        // A sweep of 90 of 360 degrees gives the "25% memory left" line.
        assertEquals("25% memory left",
                ((TextView) dialog.findViewById(R.id.boost_percent)).getText().toString());
        dialog.findViewById(R.id.boost_root).performClick();
        assertTrue(dialog.isFinishing());
    }
}
