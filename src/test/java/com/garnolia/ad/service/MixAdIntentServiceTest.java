/*
 * Robolectric tests of MixAdIntentService with its request URL pointed at NetTestServer. A served
 * ad_mix string is stored in "mix_ad_pref" along with the request time, and a second run within
 * the interval sends no request. Failures leave the time unset so the next run retries. Values in
 * "mix_ad_pref" take precedence over those in "charging_version_name".
 */
package com.garnolia.ad.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.s10.launcher.util.NetTestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MixAdIntentServiceTest {
    private NetTestServer server;
    private Application app;

    @Before
    public void setUp() throws IOException {
        server = new NetTestServer();
        app = RuntimeEnvironment.getApplication();
        // requestUrl is static, so tearDown resets it to keep other tests from sending to a closed
        // server.
        MixAdIntentService.requestUrl = server.url("/mix");
    }

    @After
    public void tearDown() {
        server.close();
        MixAdIntentService.requestUrl = "";
    }

    private void runService() {
        // onHandleIntent is called directly, so the work runs on the test thread and the prefs are
        // already written when it returns.
        MixAdIntentService service = Robolectric.buildIntentService(MixAdIntentService.class).create().get();
        service.onHandleIntent(new Intent(app, MixAdIntentService.class));
    }

    private SharedPreferences mixPrefs() {
        return app.getSharedPreferences("mix_ad_pref", 0);
    }

    @Test
    public void servedAdMixIsStoredOnceWithinInterval() throws Exception {
        // ad_mix is a JSON string nested inside the answer's JSON, so the served body carries it
        // escaped.
        String mix = "{\"ad_g_appid\":\"ca-app-pub-1~2\",\"ad_req_max\":5,\"max_count\":3}";
        server.serve("/mix", new JSONObject().put("ad_mix", mix).toString());
        runService();
        runService();

        // The second run finds last_req_times still fresh and skips the network, leaving one
        // logged request.
        assertEquals(1, server.requests.size());
        assertEquals(3, new JSONObject(MixAdIntentService.getAdMixConfig(app)).getInt("max_count"));
        assertEquals("ca-app-pub-1~2", mixPrefs().getString("ad_g_appid", ""));
        assertEquals(5, MixAdIntentService.getAdReqMax(app));
        assertTrue(mixPrefs().getLong("last_req_times", -1) > 0);
    }

    @Test
    public void failedRequestOrConfigWithoutAdMixIsRetried() {
        runService(); // 404
        // A failed request writes no request time, so the interval does not hold back the retry.
        assertFalse(mixPrefs().contains("last_req_times"));
        server.serve("/mix", "{\"other\":1}");
        runService();
        // An answer without ad_mix also counts as a failure.
        assertFalse(mixPrefs().contains("last_req_times"));
        assertEquals(2, server.requests.size());
    }

    @Test
    public void mixPrefsOverrideChargingPrefs() {
        SharedPreferences charging = app.getSharedPreferences("charging_version_name", 0);
        // 80 is the value when neither file has ad_show_max, and with no pkg_name the package does
        // not match.
        assertEquals(80, MixAdIntentService.getAdShowMax(app));
        assertFalse(MixAdIntentService.isPackageMatched(app));
        charging.edit().putInt("ad_show_max", 10).putString("pkg_name", app.getPackageName()).commit();
        assertEquals(10, MixAdIntentService.getAdShowMax(app));
        assertTrue(MixAdIntentService.isPackageMatched(app));
        // Once mix_ad_pref has its own values they win, even over a matching pkg_name in the
        // charging file.
        mixPrefs().edit().putInt("ad_show_max", 30).putString("pkg_name", "other").commit();
        assertEquals(30, MixAdIntentService.getAdShowMax(app));
        assertFalse(MixAdIntentService.isPackageMatched(app));
    }
}
