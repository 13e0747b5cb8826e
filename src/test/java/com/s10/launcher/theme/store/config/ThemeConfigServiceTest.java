/*
 * Robolectric tests of ThemeConfigService against NetTestServer with proxyAll on, so requests to
 * the service's own HTTPS hosts reach the local server. serveZip builds a zip with one entry,
 * cfg/theme_cfg_cn.txt, holding a config of a given version with one theme whose preview points at
 * the local server. runService calls onHandleIntent directly with the config action. The tests
 * expect three things: a first run fetches the config endpoint, caches the zip's text and version,
 * and downloads the icon; a negative version leaves an older file untouched; and a missed icon is
 * fetched on a later run.
 */
package com.s10.launcher.theme.store.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.s10.launcher.util.NetTestServer;
import com.s10.launcher.util.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ThemeConfigServiceTest {
    /**
     * Fresh per test; tearDown closes it, restoring the JVM-wide proxy settings and TLS factory.
     */
    private NetTestServer server;
    private Application app;
    private File configFile;

    @Before
    public void setUp() throws IOException {
        server = new NetTestServer();
        server.proxyAll();
        app = RuntimeEnvironment.getApplication();
        // One test seeds this file with "old" and expects readCachedConfig to return it.
        configFile = new File(StoragePaths.getStorageRoot() + "/.theme/theme_config_new");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Returns the JSON text so a test can compare it with the cached config exactly.
     */
    private String serveZip(int version) throws IOException {
        String config = "{\"config_version\":" + version + ",\"themes\":[{\"theme_preview\":\""
                + server.url("/preview.png") + "\",\"package_name\":\"com.t.one\"}]}";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("cfg/theme_cfg_cn.txt"));
            zip.write(config.getBytes(StandardCharsets.UTF_8));
        }
        server.serve("/theme.zip", bytes.toByteArray());
        return config;
    }

    /**
     * A 4x4 PNG, enough to give a non-empty icon file.
     */
    private static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private void runService() {
        // onHandleIntent runs on the test thread, so the whole run finishes before the asserts.
        Robolectric.buildIntentService(ThemeConfigService.class).create().get()
                .onHandleIntent(new Intent("com.s10.launcher.ACTION_GET_THEME_CONFIG"));
    }

    @Test
    public void zipConfigBecomesConfigFileAndIconsDownloaded() throws Exception {
        // No theme_cfg_url is stored in this test, so the service is expected to ask this endpoint
        // first; its JSON gives both zip addresses.
        server.serve("/cfg/get_cfg_zip.php", "{\"theme_cfg\":\"" + server.url("/theme.zip")
                + "\",\"wallpaper_cfg\":\"" + server.url("/wp.zip") + "\"}");
        server.serve("/preview.png", png());
        String config = serveZip(3);
        runService();

        // The Host header config.example shows the request took the proxy path to the code's own
        // host; on failure the message shows the recorded line.
        assertTrue(server.requests.get(0), server.requests.get(0).startsWith("GET config.example /cfg/get_cfg_zip.php?"));
        SharedPreferences store = app.getSharedPreferences("store_pref_file", 0);
        assertEquals(server.url("/wp.zip"), store.getString("wallpaper_cfg_url", ""));
        assertEquals(config, ThemeConfigService.readCachedConfig());
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("extra_theme_version", 0));
        assertTrue(ThemeConfigService.isThemeNew(app));
        // The icon file is named by the theme's package_name.
        assertTrue(new File(StoragePaths.getStorageRoot() + "/.theme/icon/com.t.one").length() > 0);
        boolean sent = false;
        // Checks all broadcasts rather than the first, since others may come before it.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent |= "s10_launcheraction_uninstalled_theme".equals(i.getAction());
        }
        assertTrue(sent);
    }

    @Test
    public void negativeVersionKeepsExistingConfig() throws Exception {
        // The stored zip address and a current last request time are expected to let the service
        // skip the endpoint, so the zip is the only request.
        app.getSharedPreferences("store_pref_file", 0).edit().putString("theme_cfg_url", server.url("/theme.zip"))
                .putLong("last_req_service_cfg", System.currentTimeMillis()).commit();
        configFile.getParentFile().mkdirs();
        Files.write(configFile.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        // A config_version of -1 must not replace "old" or change the stored theme version from
        // its default 0.
        serveZip(-1);
        runService();

        assertEquals(1, server.requests.size());
        assertEquals("old", ThemeConfigService.readCachedConfig());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("extra_theme_version", 0));
    }

    @Test
    public void iconThatFailedOnceIsFetchedOnTheNextRun() throws Exception {
        app.getSharedPreferences("store_pref_file", 0).edit().putString("theme_cfg_url", server.url("/theme.zip"))
                .putLong("last_req_service_cfg", System.currentTimeMillis()).commit();
        // /preview.png is not served yet, so the first icon download gets a 404; serving it before
        // the second run checks that the icon is tried again.
        serveZip(3);
        runService();
        server.serve("/preview.png", png());
        runService();

        assertTrue(new File(StoragePaths.getStorageRoot() + "/.theme/icon/com.t.one").length() > 0);
    }
}
