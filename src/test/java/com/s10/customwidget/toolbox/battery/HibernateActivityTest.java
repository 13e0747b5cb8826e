/*
 * Checks the hibernate screen, which lists user apps under a running and an other section. start
 * installs seven apps, builds the activity through a kept controller, waits for the adapter and
 * lays the list out; row finds a laid-out row by title. Tests cover section contents, the running
 * header's notice, the hibernate button and a pause and resume.
 */
package com.s10.customwidget.toolbox.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.s10launcher.galaxy.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HibernateActivityTest {

    /**
     * Kept so a test can pause and resume the same activity.
     */
    private ActivityController<HibernateActivity> controller;
    private HibernateActivity activity;
    private ListView list;

    private void start() throws Exception {
        new TestApps().add("com.example.mail", "Mail", 0, "com.example.mail", true)
                .add("com.example.maps", "Maps", 0, "com.example.maps", true)
                .add("android.core", "Core", ApplicationInfo.FLAG_SYSTEM, "system", true)
                .add("com.example.notes", "Notes", 0, "com.example.notes", false)
                .add("com.android.browser", "Browser",
                        ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, "browser", false)
                .add("com.android.clock", "Clock", ApplicationInfo.FLAG_SYSTEM, "clock", false)
                .add("com.s10launcher.galaxy.launcher", "Launcher", 0, "com.s10launcher.galaxy.launcher", true);
        controller = Robolectric.buildActivity(HibernateActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.hibernate_list);
        TestApps.idleUntil(() -> list.getAdapter() != null);
        // Rows exist only after layout, and row searches only laid-out children.
        layout();
    }

    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    /**
     * Throws with the title when no laid-out row shows it, so a missing app fails with its name.
     */
    private View row(String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.app_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void listsRunningAndOtherUserAppsUnderTheirSections() throws Exception {
        start();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        // Two headers plus Mail and Maps, then Notes and the updated system Browser; Core and
        // Clock are plain system apps and the launcher package is left out.
        assertEquals(6, titles.size());
        assertEquals("Running apps", titles.get(0));
        // Sets are compared because only the section, not the order inside it, is checked.
        assertEquals(new HashSet<>(Arrays.asList("Mail", "Maps")), new HashSet<>(titles.subList(1, 3)));
        assertEquals("Other apps", titles.get(3));
        assertEquals(new HashSet<>(Arrays.asList("Notes", "Browser")), new HashSet<>(titles.subList(4, 6)));
        // Notes, which has no process, shows no check mark.
        assertEquals(View.INVISIBLE, row("Notes").findViewById(R.id.item_check).getVisibility());

        // Clicking the running section's header shows a dialog with the running notice.
        row("Running apps").performClick();
        assertEquals(activity.getString(R.string.hibernate_running_notice),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void hibernateNeedsACheckedAppAndOpensTheDetailsOfEach() throws Exception {
        start();
        activity.findViewById(R.id.hibernate).performClick();
        // With nothing checked the button shows the please-select toast.
        assertEquals(activity.getString(R.string.please_select), ShadowToast.getTextOfLatestToast());

        row("Maps").performClick();
        // Notes is clicked too, yet only Maps' details are expected below, so this click adds
        // nothing to the selection.
        row("Notes").performClick();
        activity.findViewById(R.id.hibernate).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In this dialog the negative button is the one that goes ahead.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.maps", details.getDataString());
        // A null second intent proves exactly one details page was started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aReturnReloadsTheListWithoutShowingItHalfFilled() throws Exception {
        start();
        controller.pause().resume();
        Thread.sleep(1000); // the worker refills the lists; its finish message waits on the looper
        layout();
        // While the reload's finish message waits, the laid-out list shows no rows rather than
        // part of the new data.
        assertEquals(0, list.getChildCount());
        TestApps.idleUntil(() -> list.getAdapter() != null);
        layout();
        // Once that message is handled all six rows return.
        assertEquals(6, list.getChildCount());
    }
}
