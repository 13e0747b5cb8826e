/*
 * A singleton per application context that stores the cleaners' state. The last shown progress
 * goes straight to the "cleanup_widget_pref" file, while long values and commits are handed to
 * PreferenceHelper for whatever file the caller names.
 */
package prefs;

import android.content.Context;

import com.liblauncher.prefs.PreferenceHelper;

/** The memory cleaners' shared preferences, in the file "cleanup_widget_pref". */
public class CleanupPrefs {
    private static final String FILE = "cleanup_widget_pref";
    private static CleanupPrefs sInstance;
    private final Context mContext;
    private final PreferenceHelper mHelper;

    private CleanupPrefs(Context context) {
        mContext = context.getApplicationContext();
        mHelper = PreferenceHelper.getInstance(mContext);
    }

    public static synchronized CleanupPrefs getInstance(Context context) {
        // A call with a different application context rebuilds the instance, so a new Application
        // never keeps the previous one's context and helper.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new CleanupPrefs(context);
        }
        return sInstance;
    }

    /** The share of memory last shown by a cleaner, 0 to 1. */
    public void putProgress(float progress) {
        mContext.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                .putFloat("progress", progress).apply();
    }

    public void putLong(String file, String key, long value) {
        mHelper.putLong(file, key, value);
    }

    public void commit(String file) {
        mHelper.commit(file);
    }
}
