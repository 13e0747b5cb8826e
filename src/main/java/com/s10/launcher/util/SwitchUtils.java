package com.s10.launcher.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

public class SwitchUtils {

    /** Switches Wi-Fi on or off. */
    public static void setWifiEnabled(Context context, boolean enabled) {
        // Wi-Fi service taken from the application context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Without a Wi-Fi service nothing happens.
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(enabled);
        }
    }

    /**
     * Whether the window brightness override is skipped: on the Xiaomi builds above API 23, whose
     * brightness scale is 0..1000.
     */
    public static boolean skipWindowBrightness() {
        // SDK_INT > M means API 24 and above.
        return TextUtils.equals("Xiaomi", Build.BRAND) && Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }
}
