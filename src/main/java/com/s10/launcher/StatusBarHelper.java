package com.s10.launcher;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/** Tints the status bar on KitKat, which has no Window.setStatusBarColor. */
public class StatusBarHelper {

    /**
     * Makes the status bar translucent and lays a view of the given colour under it, at the top of
     * the decor view.
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        // A translucent status bar lets the window draw beneath it, so the tint view shows
        // through.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int heightId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the system has no such dimension, the height is 0 and the tint shows nothing.
        int height = heightId > 0 ? activity.getResources().getDimensionPixelSize(heightId) : 0;
        View tint = new View(activity);
        // colorRes is a colour resource id, not a colour value.
        tint.setBackgroundColor(activity.getResources().getColor(colorRes));
        ((ViewGroup) window.getDecorView()).addView(tint,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
    }
}
