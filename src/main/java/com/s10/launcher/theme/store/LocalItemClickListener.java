/*
 * Handles taps on the local wallpaper grid. Cell 0 is the add cell, and cell n shows the stored
 * wallpaper at cachedNames index n−1.
 */
package com.s10.launcher.theme.store;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * The add cell opens the wallpaper picker; a stored wallpaper opens the viewer on it.
 */
final class LocalItemClickListener implements AdapterView.OnItemClickListener {
    private final WallpaperLocalView view;

    LocalItemClickListener(WallpaperLocalView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
        if (position == 0) {
            WallpaperLocalView.openWallpaperPicker(view);
            return;
        }
        Intent intent = new Intent(view.activity, WallpaperViewPagerActivity.class);
        // Example: position 3 passes cachedNames entry 2 as the fileName extra, and the viewer
        // reports back under request code 1.
        intent.putExtra("fileName", view.cachedNames.get(position - 1));
        view.activity.startActivityForResult(intent, 1);
    }
}
