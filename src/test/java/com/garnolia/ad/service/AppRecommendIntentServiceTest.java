/*
 * Robolectric tests of AppRecommendIntentService against NetTestServer. One run posts a request,
 * stores the JSON answer and the request time in "mix_ad_pref", and downloads each listed app's
 * icon and big resource into the "zmob_cache" folder of the external cache. The tests check that
 * installed apps, package names that climb out of the cache and entries past max_count are
 * skipped. They also check that an interrupted or failed download leaves no file behind.
 */
package com.garnolia.ad.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;

import com.s10.launcher.util.NetTestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppRecommendIntentServiceTest {
    private NetTestServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new NetTestServer();
        server.proxyAll();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Builds one entry of the answer: an object keyed by package name whose icon and big_resource
     * URLs point at the test server.
     */
    private JSONObject entry(String pkg) throws Exception {
        JSONObject app = new JSONObject().put("appname", "App " + pkg).put("pkgname", pkg)
                .put("icon", server.url("/icon.png")).put("big_resource", server.url("/big.gif"))
                .put("tracklink", "market://details?id=" + pkg);
        return new JSONObject().put(pkg, app);
    }

    @Test
    public void answerStoredAndResourcesCachedForAppsNotInstalled() throws Exception {
        // Giving this package a MAIN/LAUNCHER activity makes it count as installed, so its entry
        // must be skipped.
        ComponentName installed = new ComponentName("com.inst.app", "com.inst.app.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installed);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installed, launcher);
        SharedPreferences prefs = app.getSharedPreferences("mix_ad_pref", 0);
        // max_count 3 in the stored ad mix limits how many apps get their resources fetched.
        prefs.edit().putString("ad_mix", "{\"max_count\":3}").commit();

        byte[] icon = {1, 2, 3};
        server.serve("/icon.png", icon).serve("/big.gif", new byte[]{4, 5});
        // The answer has four entries: two plain ones, one installed app, and one whose package
        // name is a relative path leading out of the cache.
        String answer = new JSONArray().put(entry("com.x.one")).put(entry("com.inst.app"))
                .put(entry("../../escape")).put(entry("com.x.four")).toString();
        server.serve("/personal/config.php", answer);
        Robolectric.buildIntentService(AppRecommendIntentService.class).create().get()
                .onHandleIntent(new Intent(app, AppRecommendIntentService.class));

        // The request line is also the assert message, so a failure shows what was actually sent.
        assertTrue(server.requests.get(0), server.requests.get(0)
                .matches("POST 203.0.113.10:8002 /personal/config.php .*placement_id=recommend.*"));
        assertEquals(answer, prefs.getString("recommend_data", ""));
        assertTrue(prefs.getLong("last_req_times", -1) > 0);
        File cache = new File(app.getExternalCacheDir(), "zmob_cache");
        // The icon is saved byte for byte. The big resource keeps its URL's .gif extension, giving
        // the name big_resource.gif.
        assertArrayEquals(icon, Files.readAllBytes(AppRecommendIntentService.getLogoFile(app, "com.x.one").toPath()));
        assertEquals("big_resource.gif", AppRecommendIntentService.findBigResourceFile(app, "com.x.one").getName());
        assertFalse(new File(cache, "com.inst.app").exists());
        // Nothing is written two levels above the cache, and the logo lookup refuses the path-like
        // name by returning null.
        assertFalse(new File(app.getExternalCacheDir().getParentFile(), "escape").exists());
        assertNull(AppRecommendIntentService.getLogoFile(app, "../../escape"));
        // max_count 3: the fourth app is not fetched
        assertFalse(new File(cache, "com.x.four").exists());

        ArrayList<RecommendApp> apps = AppRecommendIntentService.loadRecommendApps(app);
        // With com.inst.app dropped, the list is com.x.one, ../../escape, com.x.four, so index 2
        // is the fourth entry of the answer.
        assertEquals("com.x.four", apps.get(2).pkgName); // com.inst.app left out
    }

    @Test
    public void failedDownloadsLeaveNoFileSoTheNextRunFetchesAgain() throws Exception {
        // the big resource's server sends one chunk, then drops the connection
        ServerSocket cut = new ServerSocket(0);
        // A raw socket is used because the response must stop mid-body. It reads the request,
        // sends headers and one 3-byte chunk with no closing zero-length chunk, then closes.
        Thread thread = new Thread(() -> {
            try (Socket socket = cut.accept()) {
                socket.getInputStream().read(new byte[4096]);
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nabc\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (Exception ignored) {
            }
        });
        thread.start();
        Uri big = Uri.parse("http://127.0.0.1:" + cut.getLocalPort() + "/big.gif");
        AppRecommendIntentService.downloadResource(app, "com.x.one", big, "big_resource");
        // Joining first ensures the server thread is done with its accepted socket before the
        // listening socket is closed.
        thread.join();
        cut.close();
        // the icon's address answers 404
        AppRecommendIntentService.downloadResource(app, "com.x.one", Uri.parse(server.url("/icon.png")), "logo");

        assertNull(AppRecommendIntentService.findBigResourceFile(app, "com.x.one"));
        // getLogoFile still returns a path for a valid package name, but no file exists at that
        // path on disk.
        assertFalse(AppRecommendIntentService.getLogoFile(app, "com.x.one").exists());
    }
}
