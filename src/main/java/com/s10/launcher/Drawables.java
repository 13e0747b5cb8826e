package com.s10.launcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class Drawables {
    /** The launcher's icon size in pixels. */
    static int getIconSize() {
        return Resources.getSystem().getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    /** An app icon shown at the launcher's icon size. */
    public static class IconDrawable extends BitmapDrawable {
        /**
         * Fixed at construction and reported as both intrinsic width and height, so any bitmap is
         * laid out as a square of the system icon size.
         */
        private final int size = getIconSize();

        public IconDrawable(Bitmap bitmap) {
            super(Resources.getSystem(), bitmap);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }
    }
}
