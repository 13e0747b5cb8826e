package com.garnolia.ad.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.s10.launcher.util.HttpUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class MixAdIntentService extends IntentService {
    public static String requestUrl = "";
    private static String countryCode;
    static boolean countryResolved;
    static int versionCode;

    public MixAdIntentService() {
        this("MixAdService");
    }

    private MixAdIntentService(String name) {
        super(name);
    }

    public static void startAdServiceIfNeeded(Context paramContext) {
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("mix_ad_pref", 0);
        // 12 h = 43,200,000 ms. A missing timestamp reads as -1, so the first call always starts
        // the service. The same check runs again in onHandleIntent.
        if (System.currentTimeMillis() - localSharedPreferences.getLong("last_req_times", -1L) >= 12 * 60 * 60 * 1000L) {
            Intent localIntent = new Intent(paramContext, MixAdIntentService.class);
            localIntent.setPackage(paramContext.getPackageName());
            try {
                // If startService throws (for example under background-start limits), the error is
                // swallowed and last_req_times is left unchanged, so a later call tries again.
                paramContext.startService(localIntent);
            } catch (Exception localException) {
            }
        }
    }

    public static String getAdMixConfig(Context paramContext) {
        return paramContext.getSharedPreferences("mix_ad_pref", 0).getString("ad_mix", "");
    }



    public static int getShowOutRandomFactor(Context paramContext) {
        return paramContext.getSharedPreferences("mix_ad_pref", 0).getInt("ad_ourapp_showout_ramdon_factor", 20);
    }

    // Users in India and Indonesia only see ads with a configured random chance.
    public static boolean shouldShowAdForCountry(Context paramContext) {
        // The lookup runs at most once per process. Even an empty result is kept, because
        // countryResolved stops any retry.
        if (TextUtils.isEmpty(countryCode) && !countryResolved) {
            countryCode = getCountryCode(paramContext);
            countryResolved = true;
        }
        if (!TextUtils.equals("in", countryCode) && !TextUtils.equals("id", countryCode)) {
            return true;
        }
        // The stored value must be positive, or nextInt throws. With range 3, about one call in
        // three returns true. With the default 1, it always returns true.
        int range = paramContext.getSharedPreferences("mix_ad_pref", 0).getInt("in_id_ad_show_random_1_5", 1);
        return new Random().nextInt(range) == 0;
    }

    /**
     * Prefers the SIM country and falls back to the default locale's country, lowercased.
     */
    public static String getCountryCode(Context paramContext) {
        Locale localLocale = Locale.getDefault();
        String countryIso = null;
        try {
            countryIso = ((TelephonyManager) paramContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (TextUtils.isEmpty(countryIso)) {
            countryIso = localLocale.getCountry().toLowerCase();
        }
        String res = countryIso;
        if (countryIso == null) {
            res = "error";
        }
        return res;
    }

    public static boolean isPackageMatched(Context paramContext) {
        // Values in mix_ad_pref override those in charging_version_name. Returns false unless one
        // of them stores exactly this app's package name.
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("charging_version_name", 0);
        String str = "";
        if (localSharedPreferences.contains("pkg_name")) {
            str = localSharedPreferences.getString("pkg_name", "");
        }
        localSharedPreferences = paramContext.getSharedPreferences("mix_ad_pref", 0);
        if (localSharedPreferences.contains("pkg_name")) {
            str = localSharedPreferences.getString("pkg_name", "");
        }
        return TextUtils.equals(str, paramContext.getPackageName());
    }

    /**
     * Same override order as isPackageMatched, defaulting to 200. The next three getters follow
     * the same pattern.
     */
    public static int getAdReqMax(Context paramContext) {
        int i = 200;
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("charging_version_name", 0);
        if (localSharedPreferences.contains("ad_req_max")) {
            i = localSharedPreferences.getInt("ad_req_max", 200);
        }
        localSharedPreferences = paramContext.getSharedPreferences("mix_ad_pref", 0);
        if (localSharedPreferences.contains("ad_req_max")) {
            i = localSharedPreferences.getInt("ad_req_max", 200);
        }
        return i;
    }

    public static int getAdShowMax(Context paramContext) {
        int i = 80;
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("charging_version_name", 0);
        if (localSharedPreferences.contains("ad_show_max")) {
            i = localSharedPreferences.getInt("ad_show_max", 80);
        }
        localSharedPreferences = paramContext.getSharedPreferences("mix_ad_pref", 0);
        if (localSharedPreferences.contains("ad_show_max")) {
            i = localSharedPreferences.getInt("ad_show_max", 80);
        }
        return i;
    }

    public static int getAdClickMax(Context paramContext) {
        int i = 20;
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("charging_version_name", 0);
        if (localSharedPreferences.contains("ad_click_max")) {
            i = localSharedPreferences.getInt("ad_click_max", 20);
        }
        localSharedPreferences = paramContext.getSharedPreferences("mix_ad_pref", 0);
        if (localSharedPreferences.contains("ad_click_max")) {
            i = localSharedPreferences.getInt("ad_click_max", 20);
        }
        return i;
    }

    public static boolean isRequestAdAtStartup(Context paramContext) {
        boolean bool2 = true;
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("charging_version_name", 0);
        boolean bool1 = bool2;
        if (localSharedPreferences.contains("request_ad_at_startup_f")) {
            bool1 = localSharedPreferences.getBoolean("request_ad_at_startup_f", true);
        }
        localSharedPreferences = paramContext.getSharedPreferences("mix_ad_pref", 0);
        if (localSharedPreferences.contains("request_ad_at_startup_f")) {
            bool1 = localSharedPreferences.getBoolean("request_ad_at_startup_f", true);
        }
        return bool1;
    }

    public static void recordPopupShowTime(Context paramContext) {
        // Read back by shouldShowPopup as the start of the popup interval.
        paramContext.getSharedPreferences("charging_version_name", 0).edit().putLong("pref_ad_popup_show_time", System.currentTimeMillis()).commit();
    }

    public static boolean shouldShowPopup(Context paramContext) {
        float f1 = 1.0F;
        float f2 = 1.0F;
        // chargingSp opens the same file as shortSp. Keys present in mix_ad_pref (longSp) override
        // it.
        SharedPreferences shortSp = paramContext.getSharedPreferences("charging_version_name", Context.MODE_MULTI_PROCESS);
        SharedPreferences longSp = paramContext.getSharedPreferences("mix_ad_pref", Context.MODE_MULTI_PROCESS);
        SharedPreferences chargingSp = paramContext.getSharedPreferences("charging_version_name", Context.MODE_MULTI_PROCESS);

        if (chargingSp.contains("ad_show_for_new_user_min")) {
            f1 = chargingSp.getFloat("ad_show_for_new_user_min", 1.0F);
        }
        chargingSp = paramContext.getSharedPreferences("mix_ad_pref", Context.MODE_MULTI_PROCESS);
        if (chargingSp.contains("ad_show_for_new_user_min")) {
            f1 = chargingSp.getFloat("ad_show_for_new_user_min", 1.0F);
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(paramContext);
        // The first call stores the version and "now" as the install time. This blocks popups for
        // f1 minutes after that first call, not after the real install. A failed version lookup
        // stores 0, which is not -1, so the time is never rewritten.
        if (pref.getInt("key_default_primary_version", -1) == -1) {
            int version = getVersionCode(paramContext);
            pref.edit().putInt("key_default_primary_version", version).putLong("key_current_version_install_time", System.currentTimeMillis()).commit();
        }

        pref = PreferenceManager.getDefaultSharedPreferences(paramContext);
        long lastInstallTime = pref.getLong("key_current_version_install_time",-1L);
        // f1 is in minutes: the default 1.0 gives 60,000 ms.
        boolean installTimeValidation = System.currentTimeMillis() - lastInstallTime > f1 * 60.0F * 1000.0F;
        if (!installTimeValidation) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        // Field 11 is Calendar.HOUR_OF_DAY, 0..23.
        int dayHour = Calendar.getInstance().get(11);
        String timeFrame = shortSp.getString("ad_day_time_frame", "9-18");
        if (longSp.contains("ad_day_time_frame")) {
            timeFrame = longSp.getString("ad_day_time_frame", "9-18");
        }

        // A frame without "-" throws when times[1] is read, and the catch keeps the defaults. If
        // only the first number parses, i takes it and j stays 18.
        String[] times = timeFrame.split("-");
        int i = 9;
        int j = 18;
        try {
            i = Integer.parseInt(times[0]);
            j = Integer.parseInt(times[1]);
        } catch (Exception e) {
        }
        // Outside the day time frame a separate (night) popup interval applies.
        if (dayHour + 1 > i && dayHour < j) {
            try {
                float interval = shortSp.getFloat("ad_all_popup_interval_min", 1.0F);
                if (longSp.contains("ad_all_popup_interval_min")) {
                    interval = longSp.getFloat("ad_all_popup_interval_min", 1.0F);
                }
                f2 = interval;
            } catch (Exception e) {
            }
        } else {
            // 0.2 min = 12,000 ms.
            f2 = 0.2F;
            try {
                float interval = shortSp.getFloat("ad_all_popup_nigh_interval_min", 0.2F);
                if (longSp.contains("ad_all_popup_nigh_interval_min")) {
                    interval = longSp.getFloat("ad_all_popup_nigh_interval_min", 0.2F);
                }
                f2 = interval;
            } catch (Exception e) {
            }
        }
        // The interval is in minutes. A popup that was never shown has time -1, so it always
        // passes.
        return !(currentTime - shortSp.getLong("pref_ad_popup_show_time", -1L) < f2 * 60.0F * 1000.0F);
    }

    private static int getVersionCode(Context paramContext) {
        // Only a positive value is cached, so a failed lookup (which leaves 0) is retried on the
        // next call.
        int i = versionCode;
        if (i > 0) {
            return i;
        }
        try {
            PackageInfo packageInfo = paramContext.getPackageManager().getPackageInfo(paramContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (Throwable localThrowable){
        }
        return versionCode;
    }

    @Override
    @SuppressLint({"ApplySharedPref"})
    protected void onHandleIntent(Intent intent) {
        // If no URL is set, last_req_times is not written, so the next start retries.
        if (TextUtils.isEmpty(requestUrl)) {
            return;
        }
        SharedPreferences localSharedPreferences = getSharedPreferences("mix_ad_pref", 0);
        long currentTimeMillis = System.currentTimeMillis();
        // Checked again because several queued intents can run back to back.
        if (currentTimeMillis - localSharedPreferences.getLong("last_req_times", -1L) >= 12 * 60 * 60 * 1000L) {
            try {
                String str = HttpUtils.request(requestUrl, new Bundle());
                if (!TextUtils.isEmpty(str)) {
                    // "~" and "/" are turned into "_" across the whole body before parsing.
                    // "ad_mix" holds nested JSON as a string. If it is missing, parsing "" throws,
                    // and last_req_times is not written.
                    str = new JSONObject(str.replace("~", "_").replace("/", "_")).optString("ad_mix", "");
                    JSONObject json = new JSONObject(str);
                    SharedPreferences.Editor localEditor = getSharedPreferences("mix_ad_pref", 0).edit();
                    // Turns "_" back into "~". Underscores that were there before the rewrite also
                    // become "~". "/" is not restored.
                    String openGId = json.optString("ad_g_appid", "").replace("_", "~");
                    int i = json.optInt("ad_native_click_area_only_button_f", 1);
                    int j = json.optInt("ad_ourapp_showout_ramdon_factor", 20);
                    int k = json.optInt("in_id_ad_show_random_1_5", 1);
                    // Keys absent from the response keep their stored values. The five values
                    // written unconditionally below are reset to their defaults instead.
                    if (json.has("pkg_name")) {
                        localEditor.putString("pkg_name", json.optString("pkg_name"));
                    }
                    if (json.has("ad_req_max")) {
                        localEditor.putInt("ad_req_max", json.optInt("ad_req_max", -1));
                    }
                    if (json.has("ad_show_max")) {
                        localEditor.putInt("ad_show_max", json.optInt("ad_show_max", -1));
                    }
                    if (json.has("ad_click_max")) {
                        localEditor.putInt("ad_click_max", json.optInt("ad_click_max"));
                    }
                    if (json.has("request_ad_at_startup_f")) {
                        boolean bool = true;
                        if (json.optInt("request_ad_at_startup_f", 1) != 1) {
                            bool = false;
                        }
                        localEditor.putBoolean("request_ad_at_startup_f", bool);
                    }
                    if (json.has("ad_show_for_new_user_min")) {
                        localEditor.putFloat("ad_show_for_new_user_min", (float) json.optDouble("ad_show_for_new_user_min"));
                    }
                    if (json.has("ad_day_time_frame")) {
                        localEditor.putString("ad_day_time_frame", json.optString("ad_day_time_frame"));
                    }
                    if (json.has("ad_all_popup_interval_min")) {
                        localEditor.putFloat("ad_all_popup_interval_min", (float) json.optDouble("ad_all_popup_interval_min"));
                    }
                    if (json.has("ad_all_popup_nigh_interval_min")) {
                        localEditor.putFloat("ad_all_popup_nigh_interval_min", (float) json.optDouble("ad_all_popup_nigh_interval_min"));
                    }
                    if (json.has("warm_start_openscreenad_interval_time")) {
                        localEditor.putInt("warm_start_openscreenad_interval_time", json.optInt("warm_start_openscreenad_interval_time"));
                    }
                    localEditor.putString("ad_g_appid", openGId).putString("ad_mix", str).putInt("ad_native_click_area_only_button_f", i).putInt("ad_ourapp_showout_ramdon_factor", j).putInt("in_id_ad_show_random_1_5", k).commit();
                }
                // Reached only after the config is committed, or when the body is empty. A network
                // or parse failure skips it, so the next start retries.
                localSharedPreferences.edit().putLong("last_req_times", currentTimeMillis).commit();
            } catch (IOException localIOException) {
                localIOException.printStackTrace();
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }
}
