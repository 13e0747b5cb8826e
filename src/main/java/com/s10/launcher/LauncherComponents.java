/*
 * Holds one SettingsProvider and one LauncherModel for an application context. Both are made
 * together on the first call to get, or when a caller's application context differs from the
 * stored one.
 */
package com.s10.launcher;

import android.content.Context;

/** The launcher's shared parts, one set per application process. */
public class LauncherComponents {
    private static LauncherComponents sInstance;
    private final Context context;
    private final SettingsProvider settingsProvider;
    private final LauncherModel launcherModel;

    private LauncherComponents(Context context) {
        this.context = context;
        settingsProvider = new SettingsProvider(context);
        launcherModel = new LauncherModel(context);
    }

    public static synchronized LauncherComponents get(Context context) {
        Context app = context.getApplicationContext();
        // Compares with the application context rather than the caller's, so all activities of one
        // process share a set. A different application context replaces the set and queries the
        // package manager again for the model.
        if (sInstance == null || sInstance.context != app) {
            sInstance = new LauncherComponents(app);
        }
        return sInstance;
    }

    public SettingsProvider getSettingsProvider() {
        return settingsProvider;
    }

    public LauncherModel getLauncherModel() {
        return launcherModel;
    }
}
