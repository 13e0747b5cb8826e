/*
 * A Robolectric test of InfoCenterConfigService against NetTestServer with proxyAll on. The
 * da_server setting is pointed at info.test so the message config request reaches the local
 * server. runService calls onHandleIntent with the information action and the current version as
 * an extra. A run at version 1 that gets message_version 2 is expected to write the config and
 * download the icon it names. A later run at version 3 gets another version 2 config, which must
 * leave the file unchanged.
 */
package com.s10.launcher.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.s10.launcher.util.NetTestServer;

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

@RunWith(RobolectricTestRunner.class)
public class InfoCenterConfigServiceTest {
    private NetTestServer server;
    private Application app;

    @Before
    public void setUp() throws IOException {
        server = new NetTestServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void runService(int version) {
        InfoCenterConfigService service = Robolectric.buildIntentService(InfoCenterConfigService.class).create().get();
        service.onHandleIntent(new Intent("com.s10.launcher.ACTION_GET_INFORMATION_CONFIG")
                .putExtra("extra_information_version", version));
    }

    @Test
    public void configFileAndIconWrittenFromServiceIp() throws IOException {
        // Needed because info.test is only reachable through the proxy's self-signed HTTPS host
        // list.
        server.proxyAll();
        // The service is expected to read this host as its server address.
        app.getSharedPreferences("charging_version_name", 0).edit().putString("da_server", "info.test").commit();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.serve("/icon.png", png.toByteArray());
        String config = "{\"message_version\":2,\"content_image\":\"" + server.url("/icon.png") + "\"}";
        server.serve("/kklauncher/message_notify/message_config.txt", config);
        runService(1);

        assertEquals(config, InfoCenterConfigService.readCachedConfig());
        assertTrue(new File(InfoCenterConfigService.getIconImagePath()).length() > 0);

        // a config older than the current version is not written
        server.serve("/kklauncher/message_notify/message_config.txt", "{\"message_version\":2,\"x\":1}");
        // The current version 3 is above the served 2.
        runService(3);
        assertEquals(config, InfoCenterConfigService.readCachedConfig());
    }
}
