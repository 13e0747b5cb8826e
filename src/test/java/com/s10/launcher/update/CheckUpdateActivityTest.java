/*
 * Robolectric tests of CheckUpdateActivity in three modes: a push notice, a direct update log, and
 * a plain check that starts CheckUpdateService. setUp clears the update preferences and fixes the
 * installed versionName at 2.1, so the latest_version each test stores decides the outcome. An
 * equal version shows the latest message, a higher one shows the log with Play Store and download
 * buttons, and none gives a failure toast. check runs the started service by hand and idles the
 * main looper, so the result is on screen before the asserts.
 */
package com.s10.launcher.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.s10launcher.galaxy.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences updatePrefs;

    @Before
    public void setUp() {
        // Cleared before each test so no notice, log or download URL carries over.
        updatePrefs = UpdatePrefs.getInstance(context).getPreferences();
        updatePrefs.edit().clear().commit();
        // The stored latest version is compared against this 2.1.
        shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).versionName = "2.1";
    }

    private CheckUpdateActivity start(Intent intent) {
        return Robolectric.buildActivity(CheckUpdateActivity.class, intent).setup().get();
    }

    private Intent intent(String extra) {
        Intent intent = new Intent(context, CheckUpdateActivity.class);
        // A null name gives the plain check; any other name becomes a true boolean extra.
        if (extra != null) intent.putExtra(extra, true);
        return intent;
    }

    /** Starts the screen, runs the check that it asked for as Android would, and delivers the answer. */
    private CheckUpdateActivity check(String latestVersion, Intent intent) {
        if (latestVersion != null) {
            // Skipped for null, so the latest version stays unknown.
            context.getSharedPreferences("charging_version_name", Context.MODE_PRIVATE).edit()
                    .putString("latest_version", latestVersion).commit();
        }
        CheckUpdateActivity activity = start(intent);
        // The checking text must show before the service has run.
        assertEquals(context.getString(R.string.checking_update), activity.messageView.getText().toString());
        // The plain check is expected to start CheckUpdateService rather than check on its own.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(CheckUpdateService.class.getName(), service.getComponent().getClassName());
        // Runs synchronously here; the following idle runs main-thread work queued since then, so
        // the answer reaches the views.
        Robolectric.buildIntentService(CheckUpdateService.class, service).create().get().onHandleIntent(service);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String openedUrl(CheckUpdateActivity activity) {
        // The data of the next started activity: the market link or the download URL.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void pushMessageShowsTheStoredNoticeAndClearsItOnClose() {
        updatePrefs.edit().putString("notice_show_msg", "Servers move tonight").commit();
        // Push mode shows the text stored under notice_show_msg, under the notice title.
        CheckUpdateActivity activity = start(intent("extra_push_message"));
        assertEquals(context.getString(R.string.notice),
                ((android.widget.TextView) activity.findViewById(R.id.custom_title)).getText().toString());
        assertEquals("Servers move tonight", activity.messageView.getText().toString());
        // No update check is started in push mode.
        assertNull(shadowOf(activity).getNextStartedService());

        // Closing is expected to clear the stored notice and finish.
        activity.midButton.performClick();
        assertEquals("", updatePrefs.getString("notice_show_msg", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void directUpdateLogShowsTheLogAndOpensThePlayStore() {
        // The log is HTML; the view shows only its text, so "<b>Faster</b> search" reads "Faster
        // search".
        updatePrefs.edit().putString("pref_update_log", "<b>Faster</b> search").commit();
        CheckUpdateActivity activity = start(intent("EXTRA_UPDATE_LOG_DIRECT"));
        assertEquals("Faster search", activity.messageView.getText().toString());
        assertEquals(View.GONE, activity.midButton.getVisibility());
        assertNull(shadowOf(activity).getNextStartedService());

        activity.okButton.performClick();
        // The ok button opens the Play Store page of this package.
        assertEquals("market://details?id=" + context.getPackageName(), openedUrl(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameVersionAsTheLatestIsShownAsLatest() {
        CheckUpdateActivity activity = check("2.1", intent(null));
        assertEquals(context.getString(R.string.check_update_is_latest_msg),
                activity.messageView.getText().toString());
        assertEquals(View.GONE, activity.okButton.getVisibility());
        assertEquals(View.GONE, activity.cancelButton.getVisibility());
    }

    @Test
    public void newerVersionShowsTheLogWithPlayStoreAndDownload() {
        // The download URL is only opened as a view intent here, never fetched.
        updatePrefs.edit().putString("pref_update_log", "New <i>themes</i>")
                .putString("pref_update_url", "http://127.0.0.1/launcher.apk").commit();
        CheckUpdateActivity activity = check("2.2", intent(null));
        assertEquals("New themes", activity.messageView.getText().toString());
        assertEquals(View.GONE, activity.midButton.getVisibility());
        assertEquals(View.VISIBLE, activity.okButton.getVisibility());
        assertEquals(context.getString(R.string.premium_dialog_playstore), activity.okButton.getText().toString());
        assertEquals(View.VISIBLE, activity.cancelButton.getVisibility());

        // Both buttons open a page: ok opens the market link, cancel the download URL.
        activity.okButton.performClick();
        assertEquals("market://details?id=" + context.getPackageName(), openedUrl(activity));
        activity.cancelButton.performClick();
        assertEquals("http://127.0.0.1/launcher.apk", openedUrl(activity));
        assertTrue(activity.isFinishing());
    }

    /**
     * Index 0 assumes the online broadcast is the first one sent in this test.
     */
    @Test
    public void unknownLatestVersionToastsAndCloses() {
        // Without a stored log the direct mode checks like the plain one.
        CheckUpdateActivity activity = check(null, intent("EXTRA_UPDATE_LOG_DIRECT"));
        // With no latest version stored, the service's answer is expected to be a failure toast
        // followed by the screen closing.
        assertEquals(context.getString(R.string.check_update_failed_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
