package com.s10.launcher.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The applied theme, from the launcher's preferences: "pref_theme_file_name", its folder name
 * ("" for the built-in look), "pref_theme_package", its package, "pref_icon_scale", the icon scale.
 */
public class ThemePathHelper {

    public static String getThemeRoot(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_theme_file_name", "");
    }

    /**
     * Falls back to this app's own package when none is stored, so the built-in look resolves
     * against the launcher itself.
     */
    public static String getPackageName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_theme_package", context.getPackageName());
    }

    /**
     * 1 when unset, which leaves icons at their own size.
     */
    public static float getScaleFactor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getFloat("pref_icon_scale", 1f);
    }
}
