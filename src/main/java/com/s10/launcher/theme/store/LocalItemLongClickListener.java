/*
 * Asks for confirmation before deleting a stored wallpaper. On OK, it removes each stored file
 * whose base name matches, then rereads the names and refreshes the grid.
 */
package com.s10.launcher.theme.store;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.s10.launcher.theme.store.util.WallpaperStoreHelper;
import com.s10launcher.galaxy.launcher.R;

import java.io.File;

/**
 * A long press on a stored wallpaper offers to delete it.
 */
final class LocalItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final WallpaperLocalView view;

    LocalItemLongClickListener(WallpaperLocalView view) {
        this.view = view;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View cell, int position, long id) {
        if (position == 0) {
            // Returning false on the add cell leaves the press unhandled.
            return false;
        }
        // The name is captured at the press, so the dialog acts on this wallpaper even if the list
        // changes before OK.
        final String name = view.cachedNames.get(position - 1);
        new AlertDialog.Builder(view.activity)
                .setMessage(R.string.play_wallpaper_delete)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    for (String path : WallpaperStoreHelper.getWallpaperPaths()) {
                        // Every stored path with the same base name is deleted, so more than one
                        // file may go.
                        if (WallpaperStoreHelper.baseName(path).equals(name)) {
                            new File(path).delete();
                        }
                    }
                    view.cachedNames = WallpaperStoreHelper.getCachedNames();
                    view.adapter.notifyDataSetChanged();
                })
                .show();
        // True marks the long press handled, so no item click follows it.
        return true;
    }
}
