/*
 * Removes notice_show_msg from the given preferences, then closes the activity. commit writes
 * synchronously before finish runs.
 */
package com.s10.launcher.update;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

/** Clears the shown notice and closes the screen. */
class NoticeClickListener implements View.OnClickListener {
    private final Activity activity;
    private final SharedPreferences prefs;

    NoticeClickListener(Activity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onClick(View v) {
        prefs.edit().remove("notice_show_msg").commit();
        activity.finish();
    }
}
