/*
 * Checks the app picker in two modes. In plain mode it returns picked components in pick order
 * with the caller's extras echoed, or a canceled result; in widget mode, started through
 * startForWidget or raw extras, it saves picks into numbered slots, broadcasts the change and
 * enforces a pick limit. Helpers install launchable apps, start the picker and read every page's
 * cells back in order.
 */
package com.s10.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.s10.customwidget.freestyle.util.FreeStyleAppInfo;
import com.s10.customwidget.freestyle.util.FreeStyleSettingData;
import com.s10launcher.galaxy.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsSelectActivityTest {
    /**
     * Passed in as the widget's receiver action; the change broadcast must carry it.
     */
    private static final String WIDGET_CHANGE = "com.s10.customwidget.ACTION_FREE_STYLE_WIDGET_CHANGE";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs a launchable app labelled with the name. */
    private ComponentName install(String label) {
        // Alpha becomes com.example.alpha; the slot test strips those 12 leading characters again.
        String pkg = "com.example." + label.toLowerCase();
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = pkg + ".Main";
        info.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addOrUpdateActivity(info);
        // A MAIN action with the LAUNCHER category is what makes the activity a launchable app.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName component = new ComponentName(pkg, info.name);
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }

    private AppsSelectActivity start(Intent intent) {
        ActivityController<AppsSelectActivity> controller =
                Robolectric.buildActivity(AppsSelectActivity.class, intent).setup();
        // Runs work posted during setup so the grid is filled before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The cells of all pages, in grid order. */
    private static List<CellView> cells(Activity activity) {
        ViewGroup pages = activity.findViewById(R.id.apps_content);
        List<CellView> cells = new ArrayList<>();
        for (int p = 0; p < pages.getChildCount(); p++) {
            ViewGroup page = (ViewGroup) pages.getChildAt(p);
            for (int i = 0; i < page.getChildCount(); i++) {
                // Every child of a page is cast to CellView, so pages must hold only cells.
                cells.add((CellView) page.getChildAt(i));
            }
        }
        return cells;
    }

    private static CellView cell(Activity activity, String title) {
        for (CellView cell : cells(activity)) {
            if (cell.getText().toString().equals(title)) {
                return cell;
            }
        }
        throw new AssertionError("no cell " + title);
    }

    /**
     * Appends + to each checked title, e.g. "Charlie+ Alpha Bravo"; trim drops the trailing space.
     */
    private static String titles(Activity activity) {
        StringBuilder titles = new StringBuilder();
        for (CellView cell : cells(activity)) {
            titles.append(cell.getText()).append(cell.isChecked() ? "+ " : " ");
        }
        return titles.toString().trim();
    }

    @Test
    public void pickReturnsComponentsInPickOrder() {
        ComponentName delta = install("Delta");
        install("Bravo");
        ComponentName alpha = install("Alpha");
        ComponentName charlie = install("Charlie");
        Intent intent = new Intent(app, AppsSelectActivity.class)
                .putParcelableArrayListExtra("apps", new ArrayList<>(Arrays.asList(charlie)))
                .putExtra("appSelType", -101)
                .putExtra("appDrawerFolderId", 7L);
        AppsSelectActivity activity = start(intent);
        // The chosen app comes first and checked, the others by name, none twice.
        assertEquals("Charlie+ Alpha Bravo Delta", titles(activity));

        // Trace: Delta is picked, then Alpha, then Charlie is unchecked and checked again, which
        // moves it behind Alpha; hence delta, alpha, charlie below instead of its preselected
        // first place.
        cell(activity, "Delta").performClick();
        cell(activity, "Alpha").performClick();
        cell(activity, "Charlie").performClick();
        cell(activity, "Charlie").performClick();
        assertEquals("Charlie+ Alpha+ Bravo Delta+", titles(activity));
        activity.findViewById(R.id.button_ok).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Arrays.asList(delta, alpha, charlie), result.getParcelableArrayListExtra("apps"));
        assertEquals(-101, result.getIntExtra("appSelType", 0));
        assertEquals(7L, result.getLongExtra("appDrawerFolderId", 0));
    }

    @Test
    public void cancelReturnsCanceled() {
        install("Alpha");
        AppsSelectActivity activity = start(new Intent(app, AppsSelectActivity.class));
        // Even with a pick made, cancel gives RESULT_CANCELED.
        cell(activity, "Alpha").performClick();
        activity.findViewById(R.id.button_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** Starts the picker for widget 9 the way a widget does, clicked at the slot. */
    private AppsSelectActivity startForWidget(int clickPosition, int limit, FreeStyleAppInfo... infos) {
        // A bare activity acts as the caller, so the intent startForWidget launches can be
        // captured and used to start the picker.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppsSelectActivity.startForWidget(home, 9, clickPosition, WIDGET_CHANGE,
                new ArrayList<>(Arrays.asList(infos)), limit);
        return start(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void widgetSelectionKeepsSlotsAndFillsFreeOnesFromTheClickedSlot() {
        ComponentName alpha = install("Alpha");
        ComponentName bravo = install("Bravo");
        install("Charlie");
        install("Delta");
        ComponentName echo = install("Echo");
        install("Foxtrot");
        // Slots 0 and 3 are taken; Echo at 5 lies past the limit of 4.
        AppsSelectActivity activity = startForWidget(3, 4, new FreeStyleAppInfo(3, bravo),
                new FreeStyleAppInfo(0, alpha), new FreeStyleAppInfo(5, echo));
        // Slot holders Alpha and Bravo are checked; Echo, stored past the limit, shows unchecked
        // among the rest in name order.
        assertEquals("Alpha+ Bravo+ Charlie Delta Echo Foxtrot", titles(activity));

        // Foxtrot is clicked before Charlie, yet slot 1 goes to Charlie, so free slots follow name
        // order, not click order.
        cell(activity, "Foxtrot").performClick();
        cell(activity, "Charlie").performClick();
        activity.findViewById(R.id.button_ok).performClick();

        // From the clicked slot 3 (taken) it wraps to 0 (taken), then fills 1 and 2 in name order.
        StringBuilder slots = new StringBuilder();
        // Reads back what was saved for widget 9; substring(12) strips com.example., so each entry
        // prints as slot plus label, e.g. 3bravo.
        for (FreeStyleAppInfo info : FreeStyleSettingData.getFreeStyleAppinfoList(app, 9, false)) {
            slots.append(info.getPosition()).append(info.getComponentName().getPackageName()
                    .substring(12)).append(' ');
        }
        // Echo keeps slot 5 although it was past the limit and unchecked.
        assertEquals("3bravo 0alpha 1charlie 2foxtrot 5echo", slots.toString().trim());
        // The first broadcast sent must name the change action, widget 9 and this app's package.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(WIDGET_CHANGE, broadcast.getAction());
        assertEquals(9, broadcast.getIntExtra("intent_widget_id", -1));
        assertEquals(app.getPackageName(), broadcast.getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void widgetStartWithNoStoredAppsSavesThePickAtTheClickedSlot() {
        install("Alpha");
        // Raw extras build a widget start by hand, with nothing stored for widget 5.
        Intent intent = new Intent(app, AppsSelectActivity.class).putExtra("intent_start_type", 202)
                .putExtra("intent_widget_id", 5).putExtra("intent_widget_onclick_position", 2)
                .putExtra("intent_widget_select_hight_limit", 4)
                .putExtra("intent_widget_broadcast_receiver_action", WIDGET_CHANGE);
        AppsSelectActivity activity = start(intent);
        cell(activity, "Alpha").performClick();
        activity.findViewById(R.id.button_ok).performClick();

        // With nothing stored, the only pick lands at the clicked slot 2.
        assertEquals(2, FreeStyleSettingData.getFreeStyleAppinfoList(app, 5, false).get(0).getPosition());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickPastTheLimitIsRefusedAndReverted() {
        ComponentName alpha = install("Alpha");
        install("Bravo");
        // Limit 1 with Alpha already in slot 0 leaves no free slot.
        AppsSelectActivity activity = startForWidget(0, 1, new FreeStyleAppInfo(0, alpha));

        CellView bravo = cell(activity, "Bravo");
        bravo.performClick();
        // The refused pick is unchecked again and a toast names the limit.
        assertFalse(bravo.isChecked());
        assertEquals("You can pick at most 1 apps", ShadowToast.getTextOfLatestToast());

        // Unchecking frees the slot for another pick.
        cell(activity, "Alpha").performClick();
        bravo.performClick();
        assertEquals("Alpha Bravo+", titles(activity));
    }

    @Test
    public void appsBeyondOnePageGoOnMorePagesAndASwipeMovesToTheNext() {
        for (int i = 0; i < 20; i++) {
            // Labels AppA to AppT, twenty apps in all.
            install("App" + (char) ('A' + i));
        }
        AppsSelectActivity activity = start(new Intent(app, AppsSelectActivity.class));
        PagedView pages = activity.findViewById(R.id.apps_content);
        ViewGroup indicator = (ViewGroup) pages.getPageIndicator();
        // A phone's page holds 4 x 4 apps.
        assertEquals(2, pages.getChildCount());
        // Twenty apps split as 16 on the first page and 4 on the second.
        assertEquals(16, ((CellLayoutContainer) pages.getPageAt(0)).getCellCount());
        assertEquals(4, ((CellLayoutContainer) pages.getPageAt(1)).getCellCount());
        // One indicator child per page; the current page's child is fully opaque.
        assertEquals(2, indicator.getChildCount());
        assertEquals(1f, indicator.getChildAt(0).getAlpha(), 0f);

        swipe(pages, pages.getWidth() * 0.9f, pages.getWidth() * 0.1f);
        // The second page now stands where the first stood.
        assertEquals(pages.getPageAt(1).getLeft() - pages.getPageAt(0).getLeft(), pages.getScrollX());
        // After the swipe the second page's child is opaque and the first is dimmed.
        assertEquals(1f, indicator.getChildAt(1).getAlpha(), 0f);
        assertTrue(indicator.getChildAt(0).getAlpha() < 1f);
    }

    /**
     * Sends a down event, eight moves 50 ms apart and an up at 450 ms; for a 480-pixel view, from
     * 432 to 48, each move steps 48 pixels left, the first landing at 384.
     */
    private static void swipe(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 8; i++) {
            float x = fromX + (toX - fromX) * i / 8;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 450, MotionEvent.ACTION_UP, toX, y, 0));
        // One second of looper time lets posted scrolling finish before the scroll position is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
}
