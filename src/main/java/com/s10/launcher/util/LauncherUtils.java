/*
 * Reads two purchase flags from the default preferences. Either one set to true makes the user
 * prime, and an absent flag counts as false.
 */
package com.s10.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.s10.ad.billing.PrimeUtils;

public class LauncherUtils {

    /** Prime bought, or a subscription on. */
    public static boolean isPrime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(PrimeUtils.PREF_PRIME_PURCHASED, false)
                || sp.getBoolean(PrimeUtils.PREF_SUBSCRIPTION_ON, false);
    }
}
