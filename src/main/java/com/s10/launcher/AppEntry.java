/*
 * A plain holder, set through its constructor, for an app's component, label and icon bitmap, with
 * public fields that stay mutable.
 */
package com.s10.launcher;

import android.content.ComponentName;
import android.graphics.Bitmap;

/** A launchable app: its activity, label and icon. */
public class AppEntry {
    public ComponentName componentName;
    public CharSequence title;
    public Bitmap iconBitmap;

    public AppEntry(ComponentName componentName, CharSequence title, Bitmap iconBitmap) {
        this.componentName = componentName;
        this.title = title;
        this.iconBitmap = iconBitmap;
    }
}
