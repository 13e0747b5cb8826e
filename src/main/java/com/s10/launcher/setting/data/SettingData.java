package com.s10.launcher.setting.data;

import android.content.Context;
import android.preference.PreferenceManager;

public class SettingData {
    /**
     * 0 opens the launcher's own wallpaper picker, 1 a system chooser.
     */
    public static int getWallpaperPickerMode(Context context) {
        // 0 when the preference was never written, so the launcher's own picker is the default.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_wallpaper_picker_mode", 0);
    }
}
