/*
 * Robolectric tests of AdVersionService with its two static config URLs pointed at NetTestServer.
 * The product config fills the version and ad getters, the common config overrides only the keys
 * it carries, and a broadcast follows. Empty answers make the service fetch fresh config URLs. The
 * popup check weighs install time, the last showing, day and night intervals and a new-user
 * minimum.
 */
package com.lib.ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.s10.launcher.util.NetTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AdVersionServiceTest {
    private NetTestServer server;
    private Application app;

    @Before
    public void setUp() throws IOException {
        server = new NetTestServer();
        app = RuntimeEnvironment.getApplication();
        AdVersionService.setControlVersionUrl(server.url("/ctl"));
        AdVersionService.setControlCommonUrl(server.url("/common"));
    }

    @After
    public void tearDown() {
        server.close();
        // Both URLs are static, so they are set back to empty to keep later tests away from the
        // closed server.
        AdVersionService.setControlVersionUrl("");
        AdVersionService.setControlCommonUrl("");
    }

    private void runService() {
        AdVersionService service = Robolectric.buildIntentService(AdVersionService.class).create().get();
        service.onHandleIntent(new Intent(app, AdVersionService.class));
    }

    private boolean versionBroadcastSent() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // The action is the package name with ACTION_CONTROL_VERSION appended, so only this
            // app's broadcast matches.
            if ((app.getPackageName() + AdVersionService.ACTION_CONTROL_VERSION).equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void controlConfigFillsGettersAndCommonConfigOnlyItsKeys() {
        server.serve("/ctl", "{\"latest_version\":\"2.1\",\"g_appid\":\"ca-app-pub-1~2\",\"ad_req_max\":55,\"ad_show_max\":60}");
        server.serve("/common", "{\"ad_show_max\":7}");
        runService();

        assertEquals("2.1", AdVersionService.getPrefLatestVersion(app));
        assertEquals("ca-app-pub-1~2", AdVersionService.getAdMobAppid(app));
        assertEquals(55, AdVersionService.getAdReqMax(app));
        // ad_show_max is 60 in /ctl but 7 in /common, and the common value wins. ad_req_max keeps
        // 55 because /common does not carry it.
        assertEquals(7, AdVersionService.getAdShowMax(app));
        assertFalse(AdVersionService.isLoadVersionData(app));
        assertTrue(versionBroadcastSent());
        assertEquals(2, server.requests.size());
    }

    @Test
    public void emptyAnswersFallBackToServiceConfigUrls() {
        server.serve("/ctl", "").serve("/common", "");
        // Both answers are empty, so the service asks /cfg/get_new_cfg.php for new common and
        // product URLs, which here point back at /c2 and /p2.
        server.serve("/cfg/get_new_cfg.php", "{\"cloud_cfg_common\":\"" + server.url("/c2")
                + "\",\"cloud_cfg_product\":\"" + server.url("/p2") + "\"}");
        server.serve("/p2", "{\"latest_version\":\"3.0\",\"ad_req_max\":9}");
        server.serve("/c2", "{\"ad_req_max\":4}");
        server.proxyAll();
        runService();

        assertEquals("3.0", AdVersionService.getPrefLatestVersion(app));
        // ad_req_max is 9 from /p2 but 4 from /c2, and again the common value takes precedence.
        assertEquals(4, AdVersionService.getAdReqMax(app));
        assertTrue(versionBroadcastSent());
        int cfgRequests = 0;
        for (String r : server.requests) {
            if (r.contains("/cfg/get_new_cfg.php")) {
                cfgRequests++;
                assertTrue(r, r.startsWith("GET config.example /cfg/get_new_cfg.php"));
            }
        }
        // The config endpoint is asked exactly once, with a GET, even though both URLs were
        // refreshed.
        assertEquals(1, cfgRequests);
    }

    @Test
    public void popupFollowsNewInstallTimeAndDayNightInterval() {
        long now = System.currentTimeMillis();
        // the first check stores now as the install time: no popup for a new install
        assertFalse(AdVersionService.shouldShowProPopupAd(app));
        // An install time two minutes back moves the app past the new-install check.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(AdVersionService.KEY_CURRENT_VERSION_INSTALL_TIME, now - 2 * 60000).commit();
        SharedPreferences sp = app.getSharedPreferences(AdVersionService.PREF_SHARED_NAME, 0);
        // The last popup was one minute ago. That is inside the 10-minute day interval but past
        // the 0.5-minute night interval.
        sp.edit().putLong(AdVersionService.PREF_AD_POPUP_SHOW_TIME, now - 60000)
                .putFloat(AdVersionService.PREF_AD_ALL_POPUP_INTERVAL_MIN, 10f)
                .putFloat(AdVersionService.PREF_AD_ALL_POPUP_NIGHT_INTERVAL_MIN, 0.5f).commit();

        sp.edit().putString(AdVersionService.PREF_AD_DAY_TIME_FRAME, "0-25").commit();
        // A day frame of 0-25 covers every hour, so the 10-minute interval holds the popup back.
        // With 0-0 the 0.5-minute interval applies instead, and the popup shows.
        assertFalse(AdVersionService.shouldShowProPopupAd(app));
        sp.edit().putString(AdVersionService.PREF_AD_DAY_TIME_FRAME, "0-0").commit();
        assertTrue(AdVersionService.shouldShowProPopupAd(app));
        sp.edit().putFloat("ad_show_for_new_user_min", 5f).commit();
        // A new-user minimum of 5 minutes is longer than the 2 minutes since install, so the popup
        // is held back again.
        assertFalse(AdVersionService.shouldShowProPopupAd(app));
    }
}
