/*
 * Decodes the shown image file and hands the bitmap to WallpaperManager. On success it returns
 * RESULT_OK with an extra for the caller. On an IOException it shows a toast and stays open.
 */
package com.s10.launcher.theme.store;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import com.s10launcher.galaxy.launcher.R;

import java.io.IOException;

/**
 * Makes the shown image the system wallpaper, then finishes with the order "finish".
 */
final class SetClickListener implements View.OnClickListener {
    private final WallpaperViewPagerActivity activity;

    SetClickListener(WallpaperViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String path = activity.adapter.getShownPath();
        if (path == null) {
            return;
        }
        try {
            WallpaperManager.getInstance(activity).setBitmap(BitmapFactory.decodeFile(path));
        } catch (IOException e) {
            Toast.makeText(activity, R.string.crop_set_failed, Toast.LENGTH_SHORT).show();
            // Returning here keeps the viewer open with no result set, so the user can try again.
            return;
        }
        Intent result = new Intent();
        // The extra travels back to whichever activity started the viewer for a result.
        result.putExtra("order", "finish");
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
