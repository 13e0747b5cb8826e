/*
 * Wraps the private update_pref preferences file. Each getInstance builds a new wrapper, but the
 * system returns the same SharedPreferences for the same name.
 */
package com.s10.launcher.update;

import android.content.Context;
import android.content.SharedPreferences;

/** The update preferences file. */
public class UpdatePrefs {
    private static final String PREF_NAME = "update_pref";
    private final SharedPreferences mPreferences;

    private UpdatePrefs(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static UpdatePrefs getInstance(Context context) {
        // Uses the application context so the wrapper holds no activity.
        return new UpdatePrefs(context.getApplicationContext());
    }

    public SharedPreferences getPreferences() {
        return mPreferences;
    }
}
