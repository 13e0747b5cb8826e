/*
 * A Robolectric test of WpaperConfigService against a local HTTP server. The server answers any
 * path ending in .zip with the current zip field and every other path with an 8x8 PNG.
 * requestWallpaperConfig is expected to start the service; handle takes that started intent and
 * runs onHandleIntent on the test thread. The test first saves a version 2 config with one
 * wallpaper and checks its cached preview and the online broadcast. It then serves a version 1
 * config and checks that the saved config stays.
 */
package com.s10.launcher.theme.store.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.s10.launcher.theme.store.util.WallpaperStoreHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WpaperConfigServiceTest {
    private HttpServer server;
    /**
     * Read by the handler on each request; reassigning it between runs changes what the next zip
     * request gets.
     */
    private byte[] zip;

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Packs the config as the single entry cfg/wallpaper_cfg_foreign.txt.
     */
    private static byte[] zip(String config) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("cfg/wallpaper_cfg_foreign.txt"));
            out.write(config.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private void handle(Application app) {
        // Uses the intent the request actually started, so the service sees the same extras
        // Android would pass.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(WpaperConfigService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void keepsANewerConfigWithItsPreviewsAndIgnoresAnOlderOne() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".zip") ? zip : png.toByteArray();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Application app = RuntimeEnvironment.getApplication();
        // Seeds the zip address and a current request time in the store preferences the service is
        // expected to read.
        app.getSharedPreferences("store_pref_file", 0).edit()
                .putString("wallpaper_cfg_url", base + "/wallpaper_cfg.zip")
                .putLong("last_req_service_cfg", System.currentTimeMillis()).commit();
        String config = "{\"config_version\":2,\"wallpapers\":[{\"wallpaper_preview_url\":\"" + base
                + "/preview/sea.jpg\",\"wallpaper_url\":\"" + base + "/sea.jpg\"}]}";
        zip = zip(config);

        WpaperConfigService.requestWallpaperConfig(app);
        handle(app);
        assertEquals(config, WallpaperStoreHelper.getSavedConfig(app));
        // The preview sea.jpg is expected to be cached under the name sea.png.
        assertTrue(new File(WallpaperStoreHelper.rootDir + "Cache/sea.png").exists());
        assertEquals("s10_launcher_WALLPAPER_ONLINE_ACTION",
                shadowOf(app).getBroadcastIntents().get(0).getAction());

        // The next request carries version 2: a config of version 1 is not kept.
        zip = zip("{\"config_version\":1,\"wallpapers\":[]}");
        WpaperConfigService.requestWallpaperConfig(app);
        handle(app);
        assertEquals(config, WallpaperStoreHelper.getSavedConfig(app));
    }
}
