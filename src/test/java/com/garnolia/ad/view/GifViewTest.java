/*
 * Checks a GifView built from layout attributes when no movie is decoded. Even under an EXACTLY
 * spec of 100 pixels it measures to its minWidth and minHeight, and it draws without throwing.
 */
package com.garnolia.ad.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.garnolia.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifViewTest {

    @Test
    public void viewFromLayoutAttributesWithoutADecodedMovieMeasuresToItsMinimumAndDrawsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric decodes no GIF (Movie.decodeStream gives null), so any file resource stands in.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.gif, "@drawable/weather_update_image")
                .addAttribute(R.attr.singleFrame, "true")
                .addAttribute(android.R.attr.minWidth, "30px")
                .addAttribute(android.R.attr.minHeight, "20px")
                .build();
        GifView view = new GifView(activity, attrs);

        // An EXACTLY spec of 100 would normally force 100 × 100. Getting 30 × 20 shows that
        // GifView takes its size from the minimums when it has no movie.
        int exactly = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        view.measure(exactly, exactly);
        assertEquals(30, view.getMeasuredWidth());
        assertEquals(20, view.getMeasuredHeight());
        view.layout(0, 0, 30, 20);
        // The test only requires that drawing onto a bitmap canvas of the measured size does not
        // throw.
        view.draw(new Canvas(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
    }
}
