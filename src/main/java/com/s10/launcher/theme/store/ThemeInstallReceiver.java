/*
 * Refreshes the local wallpaper grid when its broadcast arrives: the names are read again from
 * storage and the adapter is told the data changed.
 */
package com.s10.launcher.theme.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.s10.launcher.theme.store.util.WallpaperStoreHelper;

/**
 * On "action_theme_install_update": the stored wallpapers are read again and the grid refreshed.
 */
final class ThemeInstallReceiver extends BroadcastReceiver {
    private final WallpaperLocalView view;

    ThemeInstallReceiver(WallpaperLocalView view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Replaces the list object instead of editing it, then notifies the adapter.
        view.cachedNames = WallpaperStoreHelper.getCachedNames();
        view.adapter.notifyDataSetChanged();
    }
}
