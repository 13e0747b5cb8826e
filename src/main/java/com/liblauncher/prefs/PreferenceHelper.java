package com.liblauncher.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** Writes to named preference files; each put is visible at once, commit(file) writes the file to disk. */
public class PreferenceHelper {
    private static PreferenceHelper sInstance;
    private final Context mContext;

    private PreferenceHelper(Context context) {
        mContext = context;
    }

    public static synchronized PreferenceHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new PreferenceHelper(app);
        }
        return sInstance;
    }

    /** The file that PreferenceManager.getDefaultSharedPreferences uses. */
    public static String getDefaultPrefsName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    private SharedPreferences.Editor edit(String file) {
        return mContext.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
    }

    public PreferenceHelper putString(String file, String key, String value) {
        edit(file).putString(key, value).apply();
        return this;
    }

    public PreferenceHelper putInt(String file, String key, int value) {
        edit(file).putInt(key, value).apply();
        return this;
    }

    public PreferenceHelper putLong(String file, String key, long value) {
        edit(file).putLong(key, value).apply();
        return this;
    }

    public PreferenceHelper putBoolean(String file, String key, boolean value) {
        edit(file).putBoolean(key, value).apply();
        return this;
    }

    public void commit(String file) {
        edit(file).commit();
    }

    public void commitInt(String file, String key, int value) {
        edit(file).putInt(key, value).commit();
    }
}
