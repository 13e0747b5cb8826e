package com.s10.cropper.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class ImageViewUtil {
    /**
     * Where the bitmap lands in the view as the cropper's image view shows it (centre inside: fitted
     * to the view when larger, else at its own size).
     */
    public static Rect getBitmapRectInView(Bitmap bitmap, View view) {
        return getBitmapRectCenterInside(bitmap.getWidth(), bitmap.getHeight(), view.getWidth(), view.getHeight());
    }

    /**
     * Where the bitmap lands when it is centred in the view and scaled down only if it is larger.
     */
    public static Rect getBitmapRectCenterInside(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        // The scale is capped at 1, so small bitmaps keep their size. For example, 2000x1000 in a
        // 1000x1000 view scales by 0.5 to 1000x500 at top 250.
        float scale = Math.min(1f, Math.min(viewWidth / (float) bitmapWidth, viewHeight / (float) bitmapHeight));
        return centered(Math.round(bitmapWidth * scale), Math.round(bitmapHeight * scale), viewWidth, viewHeight);
    }

    private static Rect centered(int width, int height, int viewWidth, int viewHeight) {
        // Integer halving: an odd leftover puts the extra pixel on the right or bottom.
        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
