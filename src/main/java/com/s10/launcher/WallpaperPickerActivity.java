/*
 * Adds a first step to the cropper: when opened without image data, it launches a GET_CONTENT
 * chooser for images and passes the picked uri to loadImage. A cancelled or empty pick closes the
 * activity.
 */
package com.s10.launcher;

import android.content.Intent;
import android.os.Bundle;

import com.s10.launcher.theme.store.WallpaperCropperActivity;

/**
 * The launcher's own wallpaper picker: started without an image, it first asks the system for one,
 * then crops it.
 */
public class WallpaperPickerActivity extends WallpaperCropperActivity {
    private static final int REQUEST_PICK_IMAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved-state check keeps a recreated activity, for example after rotation, from
        // asking for a second image.
        if (getIntent().getData() == null && savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees every result first; only request 2 is handled here.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                loadImage(data.getData());
            } else {
                finish();
            }
        }
    }
}
