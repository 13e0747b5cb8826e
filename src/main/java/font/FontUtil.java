package font;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * The launcher font chosen in the launcher's preferences: "pref_font_path", a font file, and
 * "pref_font_style", a Typeface style.
 */
public class FontUtil {

    /** The chosen font, or null for the system font (none chosen, or its file is unreadable). */
    public static Typeface getTypeface(Context context) {
        String path = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_font_path", "");
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            // createFromFile throws a RuntimeException for a missing or unreadable file; that
            // falls back to the system font instead of crashing.
            return Typeface.createFromFile(path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The style to pair with getTypeface, NORMAL when unset.
     */
    public static int getTypefaceStyle(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("pref_font_style", Typeface.NORMAL);
    }
}
