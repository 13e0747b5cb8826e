/*
 * Starts one activity inside Robolectric with native graphics and an xxhdpi 360x640dp screen,
 * taking the class name and an optional data URI from system properties. After two seconds of
 * looper time it measures and lays out the window's decor view at exactly 1080x1920. It then
 * prints the view tree depth-first and draws the same tree into a bitmap saved as a PNG. The print
 * and the drawing use the same laid-out bounds, so a printed view can be matched to its spot in
 * the image.
 */
package com.s10.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, not a test (its name keeps it out of a plain test run):
 * mvn -q test -Dtest=ScreenRunner [-Dactivity=class] [-Ddata=uri]
 * starts the activity (the Launcher by default) at 1080x1920, prints its view tree and writes a
 * PNG of the screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ScreenRunner {
    /**
     * 360x640 dp at xxhdpi, a factor of 3, gives 1080x1920 px, matching the Config qualifiers.
     */
    private static final int WIDTH = 1080, HEIGHT = 1920;

    @Test
    public void run() throws Exception {
        // Must be a fully qualified class name because Class.forName loads it below; the Launcher
        // is the default.
        String name = System.getProperty("activity", Launcher.class.getName());
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .setClassName(RuntimeEnvironment.getApplication(), name);
        String data = System.getProperty("data");
        // An empty -Ddata is treated as no data.
        if (data != null && !data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        Activity activity = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        // Lets startup work posted on the main looper run before the tree is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = activity.getWindow().getDecorView();
        // Measured with EXACTLY specs so the printed bounds and the drawing both use the full
        // screen size.
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, WIDTH, HEIGHT);
        print(root, "");

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Named after the simple class name, e.g. com.s10.launcher.Launcher gives Launcher.png; a
        // name with no dot is used whole, since lastIndexOf returns -1.
        File file = new File(dir, name.substring(name.lastIndexOf('.') + 1) + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }

    /**
     * Prints one line per view: class, #id entry name, quoted text for a TextView, a hidden mark,
     * and [left,top widthxheight] relative to the parent. Each nesting level adds two spaces of
     * indent.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws for ids not found in the resources, such as ids
            // generated at run time; the number is printed instead.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // "(hidden)" covers both INVISIBLE and GONE.
        line.append(view.getVisibility() == View.VISIBLE ? "" : " (hidden)");
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
