package com.s10.ad.billing;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrimeUtils {
    public static final String PREF_PRIME_PURCHASED = "pref_prime_purchased";
    public static final String PREF_SUBSCRIPTION_ON = "pref_subscription_on";

    public static void markPrimePurchased(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PREF_PRIME_PURCHASED, true).commit();
    }

    public static void applySubscription(Context context, boolean on) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PREF_SUBSCRIPTION_ON, on).commit();
    }
}
