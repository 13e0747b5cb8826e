/*
 * Lets the user crop an image and set the crop as the system wallpaper, and offers a static helper
 * that copies an image into the wallpaper store. onCreate inflates the layout and wires the set
 * button to onClick. When the launching intent carries a data uri, onCreate passes it to
 * loadImage, which decodes it into the CropImageView. onClick reads the cropped bitmap back from
 * that same view, so a crop exists only after an image was loaded. importWallpaper does not touch
 * this activity's state and works with any activity passed in.
 */
package com.s10.launcher.theme.store;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.s10.cropper.CropImageView;
import com.s10.launcher.theme.store.util.WallpaperStoreHelper;
import com.s10.launcher.util.IoUtils;
import com.s10launcher.galaxy.launcher.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Shows the image of the intent's data in a crop window; set makes the cropped part the system
 * wallpaper and finishes with RESULT_OK and the order "finish".
 */
public class WallpaperCropperActivity extends Activity implements View.OnClickListener {
    /**
     * Filled in onCreate. loadImage and onClick both use it, so neither may run before
     * setContentView.
     */
    CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_wallpaper_cropper_activity);
        cropImageView = findViewById(R.id.crop_image);
        findViewById(R.id.crop_set).setOnClickListener(this);
        // Without data nothing is decoded and the crop view stays as the layout built it.
        if (getIntent().getData() != null) {
            loadImage(getIntent().getData());
        }
    }

    /**
     * Copies the image into the wallpaper store under its file name; with skipStored an image
     * already stored under that name is left alone. True when a wallpaper was added.
     */
    public static boolean importWallpaper(Activity activity, Uri uri, boolean skipStored) {
        String name = uri.getLastPathSegment();
        if (name == null) {
            return false;
        }
        // Creates rootDir and its Cache/ folder so the target's parent exists before the copy.
        WallpaperStoreHelper.prepare();
        File target = new File(WallpaperStoreHelper.rootDir + name);
        // Without skipStored, a file of the same name is overwritten because of REPLACE_EXISTING.
        if (skipStored && target.exists()) {
            return false;
        }
        InputStream inputStream = null;
        try {
            inputStream = activity.getContentResolver().openInputStream(uri);
            Files.copy(inputStream, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    protected final void loadImage(Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it cannot decode; the view then keeps what it
            // showed and no error is reported.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap != null) {
                cropImageView.setBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    @Override
    public void onClick(View v) {
        Bitmap cropped = cropImageView.getCroppedImage();
        // With no crop there is nothing to set, so the tap is ignored and the screen stays open.
        if (cropped == null) {
            return;
        }
        try {
            WallpaperManager.getInstance(this).setBitmap(cropped);
        } catch (IOException e) {
            // On failure the toast shows and the activity stays open, so the user can tap set
            // again.
            Toast.makeText(this, R.string.crop_set_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent();
        // The result extra asks the caller to close as well, sent only after the wallpaper was
        // set.
        result.putExtra("order", "finish");
        setResult(RESULT_OK, result);
        finish();
    }
}
