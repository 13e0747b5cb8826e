/*
 * Closes the wallpaper viewer when its back control is tapped, without setting a result.
 */
package com.s10.launcher.theme.store;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private final WallpaperViewPagerActivity activity;

    BackClickListener(WallpaperViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
