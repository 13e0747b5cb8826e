/*
 * Switches the wallpaper tab activity to page 0 when this tab is tapped.
 */
package com.s10.launcher.theme.store;

import android.view.View;

final class OnlineTabCallback implements View.OnClickListener {
    private final WallpaperTabActivity activity;

    OnlineTabCallback(WallpaperTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectPage(0);
    }
}
