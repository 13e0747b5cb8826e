/*
 * Robolectric tests of WallpaperViewPagerActivity. One test opens the activity on a locally stored
 * image named by an extra, then checks the pager position, the crop request and setting the
 * wallpaper. The other test feeds it an online wallpaper from a local HTTP server and checks the
 * waiting cover, the result and the failure toast. The field answer ties the test thread to the
 * server's handler thread: the handler blocks on the latch until showOnline has seen the cover, so
 * the cover check cannot race the download.
 */
package com.s10.launcher.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.s10.launcher.theme.store.data.WallpaperData;
import com.s10.launcher.theme.store.util.WallpaperStoreHelper;
import com.s10launcher.galaxy.launcher.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WallpaperViewPagerActivityTest {

    /**
     * Reads back the system wallpaper that the shadowed WallpaperManager recorded, so a test can
     * tell which image was set by its size.
     */
    private static Bitmap wallpaper() {
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void opensOnTheNamedFileSetsItAndCrops() throws Exception {
        WallpaperTabActivityTest.clearStore();
        // a.png is stored before sea.png, so sea is expected to be the second page.
        WallpaperTabActivityTest.storeImage(WallpaperStoreHelper.rootDir + "a.png");
        String sea = WallpaperTabActivityTest.storeImage(WallpaperStoreHelper.rootDir + "sea.png");
        // The fileName extra names the image without its extension.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperViewPagerActivity.class)
                .putExtra("fileName", "sea");
        WallpaperViewPagerActivity activity = Robolectric.buildActivity(WallpaperViewPagerActivity.class, intent)
                .setup().get();
        // Index 1 follows from the two stored files, with sea as the second.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpage)).getCurrentItem());

        activity.findViewById(R.id.cropper).performClick();
        // The crop button is expected to start the cropper for a result, with request code 1 and
        // the stored file's URI as data.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperCropperActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(sea)), crop.intent.getData());
        assertEquals(1, crop.requestCode);

        activity.findViewById(R.id.wallpaperset).performClick();
        // The width shows that the stored image was handed to WallpaperManager; the expected 30
        // depends on the size storeImage writes.
        assertEquals(30, wallpaper().getWidth());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Setting the wallpaper is expected to end the activity with RESULT_OK and an order extra
        // of finish.
        assertEquals("finish", shadowOf(activity).getResultIntent().getStringExtra("order"));
        assertTrue(activity.isFinishing());
    }

    /** The server answers once the test has seen the cover. */
    private volatile CountDownLatch answer;

    /**
     * Starts the activity on a WallpaperData that carries only a name and an image URL, and waits
     * for the cover to hide. The cover must still be visible right after setup, because the server
     * handler is held on answer. The loop allows up to 250 rounds of 20 ms, about 5 s. Each round
     * sleeps so the download can progress, then idles the main looper so queued UI work runs. A
     * fresh latch is made per call, so a second call holds the server again.
     */
    private WallpaperViewPagerActivity showOnline(String url) throws Exception {
        answer = new CountDownLatch(1);
        WallpaperData data = new WallpaperData();
        data.name = "sky";
        data.imageUrl = url;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperViewPagerActivity.class)
                .putExtra("wallpaper_data", data);
        WallpaperViewPagerActivity activity = Robolectric.buildActivity(WallpaperViewPagerActivity.class, intent)
                .setup().get();
        View cover = activity.findViewById(R.id.watting);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // Releases the server handler only after the visible cover has been checked.
        answer.countDown();
        for (int i = 0; i < 250 && cover.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, cover.getVisibility());
        return activity;
    }

    @Test
    public void downloadsAnOnlineWallpaperBehindTheCover() throws Exception {
        // The PNG's bytes are served under /sky.jpg; the .jpg name only shapes the URL.
        String image = WallpaperTabActivityTest.storeImage(WallpaperStoreHelper.rootDir + "Cache/src.png");
        byte[] png = Files.readAllBytes(new File(image).toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Runs on the server's thread. It waits on the current latch for up to 120 s, then answers
        // 200 with the PNG for /sky.jpg and 404 with no body (length -1) for any other path.
        server.createContext("/", exchange -> {
            try {
                answer.await(120, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            boolean found = exchange.getRequestURI().getPath().equals("/sky.jpg");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) {
                exchange.getResponseBody().write(png);
            }
            exchange.close();
        });
        server.start();
        try {
            // The server was bound to port 0, so the system-chosen port is read back here.
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            WallpaperViewPagerActivity activity = showOnline(base + "/sky.jpg");
            activity.findViewById(R.id.wallpaperset).performClick();
            // The height checks that the downloaded image became the wallpaper; 20 depends on the
            // stored source image.
            assertEquals(20, wallpaper().getHeight());
            assertTrue(activity.isFinishing());

            // This path gets a 404. The cover is still expected to hide, and a network-unavailable
            // toast to appear.
            showOnline(base + "/missing.jpg");
            assertEquals(activity.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        } finally {
            // Releases a handler that may still wait, so no server thread stays blocked for up to
            // 120 s after the test.
            answer.countDown();
            server.stop(0);
        }
    }
}
