/*
 * Robolectric tests, with native graphics, of the wallpaper crop screen, the CropImageView it
 * uses, and the picker that leads to it. The crop window's coordinates are read from the static
 * Edge values after each step, and drag sends touch events to the crop overlay. Images are written
 * as PNGs to the cache directory, and the wallpaper that was set is read back from the shadow
 * WallpaperManager. The tests cover moving and resizing the window, a fixed aspect ratio, a
 * restored rotation, and the picker's request for an image.
 */
package com.s10.launcher.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.s10.cropper.CropImageView;
import com.s10.cropper.cropwindow.edge.Edge;
import com.s10.launcher.WallpaperPickerActivity;
import com.s10launcher.galaxy.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperCropperActivityTest {

    /** A PNG, red on its left half and blue on its right. */
    private static Uri writeImage(int width, int height) throws Exception {
        // The left half stays red and the right half is painted blue; for 2000x1000, blue starts
        // at x = 1000.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(width / 2, 0, width, height, blue);
        // Each call overwrites the same cache file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Down, one move and up all share one timestamp, so the overlay sees a single jump from the
     * start point to the end point.
     */
    private static void drag(View overlay, float x, float y, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * The bitmap last set as the system wallpaper.
     */
    private static Bitmap wallpaper() {
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void dragsTheWindowAndSetsItsPartAsWallpaper() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperCropperActivity.class);
        // Larger than the screen: shown scaled down.
        intent.setData(writeImage(2000, 1000));
        WallpaperCropperActivity activity = Robolectric.buildActivity(WallpaperCropperActivity.class, intent)
                .setup().get();
        // Runs work posted during layout so the Edge coordinates are set before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        View overlay = activity.findViewById(R.id.CropOverlayView);
        // The window's starting bounds, in view coordinates; they start level with the image's
        // left edge, which the clamp check below relies on.
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float width = Edge.getWidth();
        // Left edge to the middle: the right half at the bitmap's scale.
        drag(overlay, left, top + Edge.getHeight() / 2, left + width / 2, top + Edge.getHeight() / 2);
        // Dragged inside, far past the image: the window stops at the image's left.
        float cx = Edge.LEFT.getCoordinate() + width / 4;
        float cy = top + Edge.getHeight() / 2;
        // Moves the whole window 5000 px left from a point inside it.
        drag(overlay, cx, cy, cx - 5000, cy);
        // The window has moved back to the original left, which is the image's left edge.
        assertEquals(left, Edge.LEFT.getCoordinate(), 0.01f);
        // A move keeps the halved width.
        assertEquals(width / 2, Edge.getWidth(), 0.01f);
        // Moves the window right by half the original width, so it now covers the blue right half.
        drag(overlay, left + width / 4, cy, left + width * 3 / 4, cy);

        // Crops and sets the wallpaper.
        activity.findViewById(R.id.crop_set).performClick();
        Bitmap set = wallpaper();
        // The right half of the 2000x1000 image at full bitmap size, 1000x1000 within 2 px, though
        // the image was shown scaled down.
        assertEquals(1000, set.getWidth(), 2);
        assertEquals(1000, set.getHeight(), 2);
        // A pixel near the corner, inside the blue half.
        assertEquals(Color.BLUE, set.getPixel(1, 1));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The store screen answers this "finish" order by closing, as WallpaperTabActivityTest
        // checks.
        assertEquals("finish", shadowOf(activity).getResultIntent().getStringExtra("order"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fixedRatioHoldsAfterDragAndNewRatio() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Attributes that turn on a fixed 1:1 window.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fixAspectRatio, "true")
                .addAttribute(R.attr.aspectRatioX, "1")
                .addAttribute(R.attr.aspectRatioY, "1").build();
        CropImageView view = new CropImageView(activity, attrs);
        activity.setContentView(view, new ViewGroup.LayoutParams(-1, -1));
        // A 160x80 bitmap: a square window's side is bounded by the height.
        view.setBitmap(Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Edge.getWidth(), Edge.getHeight(), 0.01f);
        float height = Edge.getHeight();

        View overlay = view.findViewById(R.id.CropOverlayView);
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        // The bottom-right corner moves 40 px left and 10 px up. The ratio holds and the side
        // follows the vertical change: height - 10.
        drag(overlay, right, bottom, right - 40, bottom - 10);
        assertEquals(Edge.getWidth(), Edge.getHeight(), 0.01f);
        assertEquals(height - 10, Edge.getWidth(), 0.01f);

        // Switching to 2:1 keeps the height and makes the width twice it.
        view.setAspectRatio(2, 1);
        assertEquals(2f, Edge.getWidth() / Edge.getHeight(), 0.01f);
        assertEquals(height, Edge.getHeight(), 0.01f);
        // A zero or negative term leaves the ratio at 2:1.
        view.setAspectRatio(0, 3);
        view.setAspectRatio(3, -1);
        assertEquals(2f, Edge.getWidth() / Edge.getHeight(), 0.01f);
        // A drag on the right edge alone keeps the ratio too.
        right = Edge.RIGHT.getCoordinate();
        drag(overlay, right, Edge.TOP.getCoordinate() + Edge.getHeight() / 2, right - 50, 0);
        assertEquals(2f, Edge.getWidth() / Edge.getHeight(), 0.01f);
    }

    @Test
    public void restoredRotationTurnsTheImage() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CropImageView view = new CropImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(-1, -1));
        // The saved state is a Bundle; the rotation is planted under DEGREES_ROTATED.
        Bundle state = (Bundle) view.onSaveInstanceState();
        state.putInt("DEGREES_ROTATED", 90);
        // Without a bitmap the saved rotation is not taken.
        view.onRestoreInstanceState(state);
        assertEquals(0, ((Bundle) view.onSaveInstanceState()).getInt("DEGREES_ROTATED"));
        // Without a bitmap there is nothing to crop, so the result is null.
        assertNull(view.getCroppedImage());

        view.setBitmap(Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888));
        // With a bitmap set, the restore takes the 90 degrees.
        view.onRestoreInstanceState(state);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90, ((Bundle) view.onSaveInstanceState()).getInt("DEGREES_ROTATED"));
        Bitmap cropped = view.getCroppedImage();
        // The 160x80 image turned a quarter gives an 80x160 crop; the default window covers the
        // whole image.
        assertEquals(80, cropped.getWidth());
        assertEquals(160, cropped.getHeight());
    }

    @Test
    public void pickerStartedBareAsksForAnImageAndCropsIt() throws Exception {
        WallpaperPickerActivity activity = Robolectric.buildActivity(WallpaperPickerActivity.class,
                new Intent(Intent.ACTION_SET_WALLPAPER)).setup().get();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("image/*", asked.getType());
        // Answers the request with a 160x80 image.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(writeImage(160, 80)));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.crop_set).performClick();
        // The whole image becomes the wallpaper: width 160 and a red top-left pixel.
        assertEquals(160, wallpaper().getWidth());
        assertEquals(Color.RED, wallpaper().getPixel(0, 0));
        assertTrue(activity.isFinishing());

        // Nothing picked: the picker closes.
        activity = Robolectric.buildActivity(WallpaperPickerActivity.class).setup().get();
        // This picker was built without an action or data and still asks for an image.
        asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        // A cancelled pick finishes the picker.
        assertTrue(activity.isFinishing());
    }
}
