/*
 * Turns the viewer's shown path into a file uri and starts the cropper on it. A tap while no image
 * is shown is ignored.
 */
package com.s10.launcher.theme.store;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * Sends the shown image to the cropper, whose result comes back for request 1.
 */
final class CropClickListener implements View.OnClickListener {
    private final WallpaperViewPagerActivity activity;

    CropClickListener(WallpaperViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String path = activity.adapter.getShownPath();
        if (path == null) {
            return;
        }
        Intent intent = new Intent(activity, WallpaperCropperActivity.class);
        intent.setData(Uri.fromFile(new File(path)));
        activity.startActivityForResult(intent, 1);
    }
}
