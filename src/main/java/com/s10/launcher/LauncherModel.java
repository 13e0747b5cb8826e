/*
 * Builds the app list once, in the constructor: each activity that answers ACTION_MAIN with
 * CATEGORY_LAUNCHER becomes an AppEntry with its component, label and icon as a bitmap. toBitmap
 * turns any icon drawable into a bitmap, and getAppNameComparator hands out a new comparator for
 * sorting entries.
 */
package com.s10.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Comparator;

/** The launcher's data: the launchable apps (MAIN and LAUNCHER activities), loaded when it is made. */
public class LauncherModel {
    final AppData appData = new AppData();

    static class AppData {
        final ArrayList<AppEntry> entries = new ArrayList<AppEntry>();
    }

    LauncherModel(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Flags 0 means no filtering, and entries keep the order the package manager returns them
        // in.
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            ActivityInfo activity = info.activityInfo;
            appData.entries.add(new AppEntry(new ComponentName(activity.packageName, activity.name),
                    info.loadLabel(pm), toBitmap(info.loadIcon(pm))));
        }
    }

    /**
     * A BitmapDrawable hands back its own bitmap rather than being redrawn. Any other drawable is
     * drawn onto a new square ARGB bitmap at the launcher's icon size. Example: with a 48-pixel
     * icon size, the drawable is bounded to 0,0,48,48 and painted into a 48x48 bitmap.
     */
    private static Bitmap toBitmap(Drawable icon) {
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        int size = Drawables.getIconSize();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Orders AppEntry items by their trimmed titles. */
    public static Comparator getAppNameComparator() {
        return new AppNameComparator();
    }
}
