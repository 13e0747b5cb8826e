/*
 * Saves and loads each free style widget's app slots as one string in private shared preferences,
 * keyed by widget id and by whether it is the widget's copy or its setting screen's copy. Each
 * slot is written as position:flattened component name followed by ';', and loading splits on ';'
 * and parses each part back.
 */
package com.s10.customwidget.freestyle.util;

import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;

/**
 * The apps of each free style widget, kept in preferences per widget id: one record for the widget
 * and one for its setting screen.
 */
public class FreeStyleSettingData {
    private static final String PREF_FILE = "free_style_widget_pref";

    /**
     * E.g. widget 7 gives "widget_apps_7", or "setting_apps_7" for the setting screen.
     */
    private static String key(int widgetId, boolean forSetting) {
        return (forSetting ? "setting_apps_" : "widget_apps_") + widgetId;
    }

    /** The stored slots, or null when nothing is stored. */
    public static ArrayList<FreeStyleAppInfo> getFreeStyleAppinfoList(Context context, int widgetId,
            boolean forSetting) {
        String value = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
                .getString(key(widgetId, forSetting), null);
        if (value == null) {
            return null;
        }
        ArrayList<FreeStyleAppInfo> infos = new ArrayList<FreeStyleAppInfo>();
        // Parts with no colon after their first character are skipped; a position that is not a
        // number throws NumberFormatException.
        for (String item : value.split(";")) {
            int colon = item.indexOf(':');
            if (colon > 0) {
                infos.add(new FreeStyleAppInfo(Integer.parseInt(item.substring(0, colon)),
                        ComponentName.unflattenFromString(item.substring(colon + 1))));
            }
        }
        return infos;
    }

    public static void setFreeStyleAppinfoList(Context context, int widgetId,
            ArrayList<FreeStyleAppInfo> infos, boolean forSetting) {
        StringBuilder value = new StringBuilder();
        for (FreeStyleAppInfo info : infos) {
            value.append(info.getPosition()).append(':')
                    .append(info.getComponentName().flattenToString()).append(';');
        }
        // commit writes synchronously; an empty list stores an empty string, which loads back as
        // an empty list rather than null.
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit()
                .putString(key(widgetId, forSetting), value.toString()).commit();
    }
}
