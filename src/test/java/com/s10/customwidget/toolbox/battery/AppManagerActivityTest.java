/*
 * Checks that the app manager lists a plain user app and an updated system app, leaves out a
 * system app without the update flag, and opens the system's details page for the package behind a
 * clicked row.
 */
package com.s10.customwidget.toolbox.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.s10launcher.galaxy.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

    @Test
    public void listsTheUserAppsAndOpensTheirDetails() {
        new TestApps().add("com.example.notes", "Notes", 0, "com.example.notes", false)
                .add("com.android.browser", "Browser",
                        ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, "browser", false)
                .add("com.android.clock", "Clock", ApplicationInfo.FLAG_SYSTEM, "clock", false);
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        // The activity's content view is the list itself, so the first child of the content frame
        // is cast straight to ListView.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // A ListView creates its row views only during layout, so without this pass getChildCount
        // stays zero.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        // S10 Launcher was not added above, so it comes from a package already present in the test
        // environment; the names run alphabetically by label.
        assertEquals(Arrays.asList("Browser", "Notes", "S10 Launcher"), names);

        // Position 1 is Notes in that order, so the intent must carry its package URI.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.notes", details.getDataString());
    }
}
