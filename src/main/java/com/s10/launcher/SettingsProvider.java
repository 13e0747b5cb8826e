/*
 * Builds a new AppDrawerSettings from the default shared preferences on each call. The drawer text
 * size falls back to 12 when the key is absent.
 */
package com.s10.launcher;

import android.content.Context;
import android.preference.PreferenceManager;

/** Reads the launcher's settings from its preferences. */
public class SettingsProvider {
    private final Context context;

    SettingsProvider(Context context) {
        this.context = context;
    }

    public AppDrawerSettings getAppDrawerSettings() {
        AppDrawerSettings settings = new AppDrawerSettings();
        settings.textSize = PreferenceManager.getDefaultSharedPreferences(context)
                .getFloat("pref_drawer_text_size", 12f);
        return settings;
    }
}
