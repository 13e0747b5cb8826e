/*
 * Robolectric tests of the sidebar cleaner, a CleanupToolView on the Launcher's drag layer,
 * reusing the HomeScreenTest helpers for fake memory, clock steps and finding views. One test
 * checks where the sidebar sits and its side margins. Two more tap either the clean part or the
 * bar, then check the killed package, the toasts, the used and free lines, the bar and the stored
 * preferences. Free memory is raised between start and tap so the clean reports 512 MB freed.
 */
package com.s10.launcher;

import static com.s10.launcher.HomeScreenTest.MB;
import static com.s10.launcher.HomeScreenTest.TOTAL;
import static com.s10.launcher.HomeScreenTest.child;
import static com.s10.launcher.HomeScreenTest.idle;
import static com.s10.launcher.HomeScreenTest.setAvailable;
import static com.s10.launcher.HomeScreenTest.startLauncher;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.s10.slidingmenu.CleanupToolView;
import com.s10launcher.galaxy.launcher.R;

import format.SizeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SidebarCleanerTest {

    @Before
    public void setUp() {
        // Resets the static cleaning state and task execution before each test, as HomeScreenTest
        // does.
        HomeScreenTest.prepareCleaners();
    }

    /**
     * Reads the text of the TextView with the given id under root.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherShowsTheSidebarCleanerUnderTheWidgets() {
        setAvailable(TOTAL / 4);
        Launcher launcher = startLauncher();
        CleanupToolView sidebar = child(launcher, CleanupToolView.class);
        // Sits below the two rows of quarter-width cells, so its top is half the screen width; 540
        // px on a 1080 px screen.
        assertEquals(2 * Launcher.screenSize.x / 4, sidebar.getTop());
        assertEquals(launcher.getDragLayer().getWidth(), sidebar.getWidth());

        // A tenth of the width left beside five icons and 21dp is added to each side's margin.
        float dp = launcher.getResources().getDisplayMetrics().density;
        int iconSize = launcher.getResources().getDimensionPixelSize(R.dimen.sidebar_app_icon_size);
        // With, for example, a 480 px screen, 48 px icons and a density of 1: (480 - (240 + 21)) /
        // 10 = 21.9, and the cast cuts it to 21.
        int space = (int) ((Launcher.screenSize.x - (5 * iconSize + Math.round(21 * dp))) / 10f);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                sidebar.findViewById(R.id.main_frame).getLayoutParams();
        // An 8dp base margin, rounded, plus the computed space, on each side.
        assertEquals(Math.round(8 * dp) + space, lp.leftMargin);
        assertEquals(Math.round(8 * dp) + space, lp.rightMargin);
    }

    @Test
    public void cleanPartTapCleansStoresAndToastsWhatWasFreed() {
        setAvailable(TOTAL / 4);
        Launcher launcher = startLauncher();
        CleanupToolView sidebar = child(launcher, CleanupToolView.class);
        ProgressBar bar = sidebar.findViewById(R.id.memory_progress);
        // The used figure after the clean: three quarters minus 512 MB. Free is set to TOTAL -
        // used, i.e. a quarter plus 512 MB.
        long used = TOTAL * 3 / 4 - 512 * MB;
        setAvailable(TOTAL - used);

        View clean = sidebar.findViewById(R.id.part_fastclean);
        clean.performClick();
        // The second tap lands during the running clean; only one toast is expected.
        clean.performClick();
        idle(4000);
        assertEquals("com.other.app", HomeScreenTest.killedPackage());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("512 MB of memory released", ShadowToast.getTextOfLatestToast());
        assertEquals("Used: " + SizeFormatter.formatSize(used), text(sidebar, R.id.used_mem));
        assertEquals("Free: " + SizeFormatter.formatSize(TOTAL - used), text(sidebar, R.id.last_mem));
        assertEquals(Math.round(used * 100f / TOTAL), bar.getProgress());
        // The widget's preferences store the used share as progress and the used byte count under
        // RemainMemorySize.
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("cleanup_widget_pref", 0);
        assertEquals(used / (float) TOTAL, prefs.getFloat("progress", 0), 0.001f);
        assertEquals(used, prefs.getLong("RemainMemorySize", 0));

        // Use did not fall this time.
        clean.performClick();
        // Free did not change since the first clean, so this run frees nothing.
        idle(4000);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("No memory to release", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void barTapCleansToo() {
        setAvailable(TOTAL / 4);
        Launcher launcher = startLauncher();
        CleanupToolView sidebar = child(launcher, CleanupToolView.class);
        setAvailable(TOTAL / 4 + 512 * MB);
        // The progress bar is a tap target too and starts the same clean.
        sidebar.findViewById(R.id.memory_progress).performClick();
        idle(4000);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("512 MB of memory released", ShadowToast.getTextOfLatestToast());
    }
}
