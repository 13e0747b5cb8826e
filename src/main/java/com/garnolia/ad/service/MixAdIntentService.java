/*
 * Downloads a remote ad configuration at most once every 12 hours, caches it in the "mix_ad_pref"
 * preferences and answers ad-policy questions from that cache. startAdServiceIfNeeded checks the
 * 12-hour window and starts the service. onHandleIntent checks the window again, fetches from the
 * static requestUrl, parses the nested "ad_mix" JSON, writes the keys it knows and then stamps
 * last_req_times. Several getters let a key in mix_ad_pref override the same key in
 * "charging_version_name" and fall back to a hard-coded default when neither file holds it.
 * shouldShowPopup combines a new-user delay, a day or night interval and the time saved by
 * recordPopupShowTime.
 */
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
    /**
     * While this is empty, onHandleIntent returns before storing a timestamp, so every later start
     * of the service tries again.
     */
    public static String requestUrl = "";
    /**
     * Cached for the life of the process by shouldShowAdForCountry; countryResolved stops the
     * lookup from repeating even when it returned an empty string.
     */
    private static String countryCode;
    static boolean countryResolved;
    /**
     * Zero means not yet looked up or a failed lookup, so getVersionCode retries on its next call.
     */
    static int versionCode;

    public MixAdIntentService() {
        this("MixAdService");
    }

    private MixAdIntentService(String name) {
        super(name);
    }

    public static void startAdServiceIfNeeded(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mix_ad_pref", Context.MODE_PRIVATE);
        // The window is 12 * 60 * 60 * 1000 = 43,200,000 ms; with no stored time the default -1
        // makes the difference exceed it, so the first call always starts the service.
        if (System.currentTimeMillis() - prefs.getLong("last_req_times", -1L) >= 12 * 60 * 60 * 1000L) {
            Intent intent = new Intent(context, MixAdIntentService.class);
            intent.setPackage(context.getPackageName());
            // startService can throw, for example when newer Android versions refuse a background
            // start; the exception is swallowed and the caller is not told.
            try {
                context.startService(intent);
            } catch (Exception e) {
            }
        }
    }

    public static String getAdMixConfig(Context context) {
        // Returns the whole inner "ad_mix" JSON text saved by onHandleIntent, or an empty string
        // before the first successful fetch.
        return context.getSharedPreferences("mix_ad_pref", Context.MODE_PRIVATE).getString("ad_mix", "");
    }



    /**
     * Reads only mix_ad_pref, with 20 until a fetch stores the server value.
     */
    public static int getShowOutRandomFactor(Context context) {
        return context.getSharedPreferences("mix_ad_pref", Context.MODE_PRIVATE).getInt("ad_ourapp_showout_ramdon_factor", 20);
    }

    // Users in India and Indonesia only see ads with a configured random chance.
    public static boolean shouldShowAdForCountry(Context context) {
        if (TextUtils.isEmpty(countryCode) && !countryResolved) {
            countryCode = getCountryCode(context);
            countryResolved = true;
        }
        if (!TextUtils.equals("in", countryCode) && !TextUtils.equals("id", countryCode)) {
            return true;
        }
        // With the default range 1, nextInt(1) is always 0 and the ad always shows; with 5 it
        // returns 0 to 4, about a one-in-five chance.
        int range = context.getSharedPreferences("mix_ad_pref", Context.MODE_PRIVATE).getInt("in_id_ad_show_random_1_5", 1);
        return new Random().nextInt(range) == 0;
    }

    public static String getCountryCode(Context context) {
        Locale locale = Locale.getDefault();
        String countryIso = null;
        try {
            // The SIM country is preferred; a failure of the telephony service is caught and falls
            // through to the locale.
            countryIso = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (TextUtils.isEmpty(countryIso)) {
            // Locale countries are upper case, such as "IN", so lowering them lets the "in" and
            // "id" checks match.
            countryIso = locale.getCountry().toLowerCase();
        }
        String res = countryIso;
        if (countryIso == null) {
            res = "error";
        }
        return res;
    }

    /**
     * True only when the stored pkg_name equals this app's package; with the key in neither file
     * the name stays "" and the result is false.
     */
    public static boolean isPackageMatched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("charging_version_name", Context.MODE_PRIVATE);
        String pkgName = "";
        if (prefs.contains("pkg_name")) {
            pkgName = prefs.getString("pkg_name", "");
        }
        prefs = context.getSharedPreferences("mix_ad_pref", Context.MODE_PRIVATE);
        if (prefs.contains("pkg_name")) {
            pkgName = prefs.getString("pkg_name", "");
        }
        return TextUtils.equals(pkgName, context.getPackageName());
    }

    /**
     * mix_ad_pref is read after charging_version_name, so its value wins; 200 is used only when
     * neither file has the key.
     */
    public static int getAdReqMax(Context context) {
        int max = 200;
        SharedPreferences prefs = context.getSharedPreferences("charging_version_name", Context.MODE_PRIVATE);
        if (prefs.contains("ad_req_max")) {
            max = prefs.getInt("ad_req_max", 200);
        }
        prefs = context.getSharedPreferences("mix_ad_pref", Context.MODE_PRIVATE);
        if (prefs.contains("ad_req_max")) {
            max = prefs.getInt("ad_req_max", 200);
        }
        return max;
    }

    /**
     * Same override order as getAdReqMax, with a default of 80.
     */
    public static int getAdShowMax(Context context) {
        int max = 80;
        SharedPreferences prefs = context.getSharedPreferences("charging_version_name", Context.MODE_PRIVATE);
        if (prefs.contains("ad_show_max")) {
            max = prefs.getInt("ad_show_max", 80);
        }
        prefs = context.getSharedPreferences("mix_ad_pref", Context.MODE_PRIVATE);
        if (prefs.contains("ad_show_max")) {
            max = prefs.getInt("ad_show_max", 80);
        }
        return max;
    }

    /**
     * Same override order again, with a default of 20.
     */
    public static int getAdClickMax(Context context) {
        int max = 20;
        SharedPreferences prefs = context.getSharedPreferences("charging_version_name", Context.MODE_PRIVATE);
        if (prefs.contains("ad_click_max")) {
            max = prefs.getInt("ad_click_max", 20);
        }
        prefs = context.getSharedPreferences("mix_ad_pref", Context.MODE_PRIVATE);
        if (prefs.contains("ad_click_max")) {
            max = prefs.getInt("ad_click_max", 20);
        }
        return max;
    }

    /**
     * True unless a stored flag says otherwise; onHandleIntent stores false for any server value
     * other than 1.
     */
    public static boolean isRequestAdAtStartup(Context context) {
        boolean requestAtStartup = true;
        SharedPreferences prefs = context.getSharedPreferences("charging_version_name", Context.MODE_PRIVATE);
        if (prefs.contains("request_ad_at_startup_f")) {
            requestAtStartup = prefs.getBoolean("request_ad_at_startup_f", true);
        }
        prefs = context.getSharedPreferences("mix_ad_pref", Context.MODE_PRIVATE);
        if (prefs.contains("request_ad_at_startup_f")) {
            requestAtStartup = prefs.getBoolean("request_ad_at_startup_f", true);
        }
        return requestAtStartup;
    }

    public static void recordPopupShowTime(Context context) {
        // Written to charging_version_name, the file whose pref_ad_popup_show_time shouldShowPopup
        // compares with the interval; commit writes synchronously.
        context.getSharedPreferences("charging_version_name", Context.MODE_PRIVATE).edit().putLong("pref_ad_popup_show_time", System.currentTimeMillis()).commit();
    }

    /**
     * Returns false during the new-user delay, then true only when the time since the last
     * recorded popup exceeds the day or night interval.
     */
    public static boolean shouldShowPopup(Context context) {
        float newUserMin = 1.0F;
        float intervalMin = 1.0F;
        // Keys present in mix_ad_pref (mixPrefs) override those in charging_version_name.
        SharedPreferences chargingPrefs = context.getSharedPreferences("charging_version_name", Context.MODE_MULTI_PROCESS);
        SharedPreferences mixPrefs = context.getSharedPreferences("mix_ad_pref", Context.MODE_MULTI_PROCESS);
        SharedPreferences prefs = context.getSharedPreferences("charging_version_name", Context.MODE_MULTI_PROCESS);

        if (prefs.contains("ad_show_for_new_user_min")) {
            newUserMin = prefs.getFloat("ad_show_for_new_user_min", 1.0F);
        }
        prefs = context.getSharedPreferences("mix_ad_pref", Context.MODE_MULTI_PROCESS);
        if (prefs.contains("ad_show_for_new_user_min")) {
            newUserMin = prefs.getFloat("ad_show_for_new_user_min", 1.0F);
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The first call stores the version and "now" as the install time. This blocks popups for
        // newUserMin minutes after that first call, not after the real install. A failed version
        // lookup stores 0, which is not -1, so the time is never rewritten.
        if (pref.getInt("key_default_primary_version", -1) == -1) {
            // The version itself is only stored; the install time written beside it is what the
            // delay below reads.
            int version = getVersionCode(context);
            pref.edit().putInt("key_default_primary_version", version).putLong("key_current_version_install_time", System.currentTimeMillis()).commit();
        }

        pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The key was written just above if it was missing, so the -1 default is not reached here.
        long lastInstallTime = pref.getLong("key_current_version_install_time",-1L);
        // newUserMin is in minutes: the default 1.0 gives 60,000 ms.
        boolean installTimeValidation = System.currentTimeMillis() - lastInstallTime > newUserMin * 60.0F * 1000.0F;
        if (!installTimeValidation) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        // HOUR_OF_DAY runs from 0 to 23.
        int dayHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String timeFrame = chargingPrefs.getString("ad_day_time_frame", "9-18");
        if (mixPrefs.contains("ad_day_time_frame")) {
            timeFrame = mixPrefs.getString("ad_day_time_frame", "9-18");
        }

        // A frame without "-" throws when times[1] is read, and the catch keeps the defaults. If
        // only the first number parses, startHour takes it and endHour stays 18.
        String[] times = timeFrame.split("-");
        int startHour = 9;
        int endHour = 18;
        try {
            startHour = Integer.parseInt(times[0]);
            endHour = Integer.parseInt(times[1]);
        } catch (Exception e) {
        }
        // Outside the day time frame a separate (night) popup interval applies.
        if (dayHour + 1 > startHour && dayHour < endHour) {
            try {
                // getFloat throws if the key holds another type; the catch keeps the default 1.0
                // minute.
                float interval = chargingPrefs.getFloat("ad_all_popup_interval_min", 1.0F);
                if (mixPrefs.contains("ad_all_popup_interval_min")) {
                    interval = mixPrefs.getFloat("ad_all_popup_interval_min", 1.0F);
                }
                intervalMin = interval;
            } catch (Exception e) {
            }
        } else {
            // 0.2 minutes is 12,000 ms, the night default kept when the read below throws.
            intervalMin = 0.2F;
            try {
                float interval = chargingPrefs.getFloat("ad_all_popup_nigh_interval_min", 0.2F);
                if (mixPrefs.contains("ad_all_popup_nigh_interval_min")) {
                    interval = mixPrefs.getFloat("ad_all_popup_nigh_interval_min", 0.2F);
                }
                intervalMin = interval;
            } catch (Exception e) {
            }
        }
        // Never shown gives a stored -1 and a huge difference, so true. With a 1.0-minute
        // interval, a popup shown 45 seconds ago gives 45,000 < 60,000, so false.
        return !(currentTime - chargingPrefs.getLong("pref_ad_popup_show_time", -1L) < intervalMin * 60.0F * 1000.0F);
    }

    private static int getVersionCode(Context context) {
        if (versionCode > 0) {
            return versionCode;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (Throwable t){
        }
        return versionCode;
    }

    @Override
    @SuppressLint({"ApplySharedPref"})
    protected void onHandleIntent(Intent intent) {
        if (TextUtils.isEmpty(requestUrl)) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences("mix_ad_pref", Context.MODE_PRIVATE);
        long currentTimeMillis = System.currentTimeMillis();
        // Checked again because several starts may be queued; IntentService handles intents one at
        // a time, so a later one sees the timestamp written by the first.
        if (currentTimeMillis - prefs.getLong("last_req_times", -1L) >= 12 * 60 * 60 * 1000L) {
            try {
                String result = HttpUtils.request(requestUrl, new Bundle());
                if (!TextUtils.isEmpty(result)) {
                    // "~" and "/" become "_" before parsing. The inner "ad_mix" value is parsed as
                    // JSON next, so a missing key gives "", the next constructor throws, and the
                    // catch below skips the timestamp.
                    result = new JSONObject(result.replace("~", "_").replace("/", "_")).optString("ad_mix", "");
                    JSONObject json = new JSONObject(result);
                    SharedPreferences.Editor editor = getSharedPreferences("mix_ad_pref", Context.MODE_PRIVATE).edit();
                    // Every "_" in the id, including ones that were "~" or "/" in the response, is
                    // stored as "~".
                    String openGId = json.optString("ad_g_appid", "").replace("_", "~");
                    // These three are always written, so a missing key resets them to 1, 20 and 1;
                    // the keys below are written only when present and otherwise keep earlier
                    // values.
                    int clickAreaOnlyButton = json.optInt("ad_native_click_area_only_button_f", 1);
                    int showOutRandomFactor = json.optInt("ad_ourapp_showout_ramdon_factor", 20);
                    int inIdShowRandom = json.optInt("in_id_ad_show_random_1_5", 1);
                    if (json.has("pkg_name")) {
                        editor.putString("pkg_name", json.optString("pkg_name"));
                    }
                    if (json.has("ad_req_max")) {
                        editor.putInt("ad_req_max", json.optInt("ad_req_max", -1));
                    }
                    if (json.has("ad_show_max")) {
                        editor.putInt("ad_show_max", json.optInt("ad_show_max", -1));
                    }
                    if (json.has("ad_click_max")) {
                        editor.putInt("ad_click_max", json.optInt("ad_click_max"));
                    }
                    if (json.has("request_ad_at_startup_f")) {
                        boolean requestAtStartup = true;
                        // Any number other than 1 stores false; a non-numeric value falls back to
                        // 1 and stores true.
                        if (json.optInt("request_ad_at_startup_f", 1) != 1) {
                            requestAtStartup = false;
                        }
                        editor.putBoolean("request_ad_at_startup_f", requestAtStartup);
                    }
                    if (json.has("ad_show_for_new_user_min")) {
                        // Minutes, stored as a float for shouldShowPopup's new-user check.
                        editor.putFloat("ad_show_for_new_user_min", (float) json.optDouble("ad_show_for_new_user_min"));
                    }
                    if (json.has("ad_day_time_frame")) {
                        editor.putString("ad_day_time_frame", json.optString("ad_day_time_frame"));
                    }
                    if (json.has("ad_all_popup_interval_min")) {
                        editor.putFloat("ad_all_popup_interval_min", (float) json.optDouble("ad_all_popup_interval_min"));
                    }
                    if (json.has("ad_all_popup_nigh_interval_min")) {
                        editor.putFloat("ad_all_popup_nigh_interval_min", (float) json.optDouble("ad_all_popup_nigh_interval_min"));
                    }
                    if (json.has("warm_start_openscreenad_interval_time")) {
                        // Stored here for readers outside this class; nothing in it reads this
                        // key.
                        editor.putInt("warm_start_openscreenad_interval_time", json.optInt("warm_start_openscreenad_interval_time"));
                    }
                    // The whole inner JSON text goes into "ad_mix" for getAdMixConfig, and commit
                    // finishes before the timestamp is written.
                    editor.putString("ad_g_appid", openGId).putString("ad_mix", result).putInt("ad_native_click_area_only_button_f", clickAreaOnlyButton).putInt("ad_ourapp_showout_ramdon_factor", showOutRandomFactor).putInt("in_id_ad_show_random_1_5", inIdShowRandom).commit();
                }
                // Reached also for an empty response, which then counts as a fetch and blocks
                // another for 12 hours; skipped whenever anything above throws.
                prefs.edit().putLong("last_req_times", currentTimeMillis).commit();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
