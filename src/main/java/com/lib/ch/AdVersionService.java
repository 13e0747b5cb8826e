/*
 * Keeps a server-driven set of ad, popup, push and charging-screen settings in SharedPreferences,
 * and answers the rest of the app through static getters and timing checks. Each run of the
 * IntentService fetches a product config from the URL set by setControlVersionUrl; if that yields
 * nothing, reqServiceCfgUrl asks a fixed chain of lookup servers for replacement product and
 * common URLs. parseResponse writes all of its keys into the PREF_SHARED_NAME and PUSH_PREF_NAME
 * files, using defaults for absent ones, and the run then records the cache time and sends a
 * broadcast. A common config from the URL set by setControlCommonUrl overwrites only the keys it
 * contains. Gates such as shouldShowProPopupAd, shouldshowChargingAd and shouldShowAd combine
 * these stored values with install time, the launcher start count and the last popup show time.
 */
package com.lib.ch;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.liblauncher.prefs.PreferenceHelper;
import com.s10.launcher.util.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService it handles start intents one at a time on a worker thread, so the blocking
 * HttpUtils calls in onHandleIntent run off the main thread. The intent's own contents are never
 * read.
 */
public class AdVersionService extends IntentService {

    /**
     * The full class name; the constructor passes it to IntentService, which uses it as the worker
     * thread's name.
     */
    public static final String TAG = AdVersionService.class.getName();
    /**
     * Only a suffix. onHandleIntent prefixes it with the running app's package name, so each app
     * that embeds this class broadcasts and listens on its own action string.
     */
    public static final String ACTION_CONTROL_VERSION = ".VERSION_CONTROL_ACTION";
    /**
     * Float key for a number of minutes, read by getAdGetFocusUseAppMin with a default of 3.
     */
    private static final String AD_ALL_GET_FOCUS_CP_USEAPP_MIN = "ad_all_get_focus_cp_useapp_min";

    /**
     * Local on/off switch for the charging screen. It is written only by setChargingShowCtrl, and
     * neither config parser touches it.
     */
    public static final String CHARGING_SCREEN_SHOW_FLAG = "charging_screen_show_flag";
    public static final String PREF_CH_STYLE = "ch_style";
    /**
     * Values stored under PREF_CH_STYLE. Both parsers and getChargingStyle fall back to
     * CH_STYLE_BLUR (1) when no value is given.
     */
    public static final int CH_STYLE_DEFAULT = 0;
    public static final int CH_STYLE_BLUR = 1;
    public static final int CH_STYLE_BLINK = 2;
    /**
     * Sent as the "series" and "product" parameters by reqServiceCfgUrl. Both stay empty strings
     * until setCommonProduct runs.
     */
    private static String CFG_COMMON = "";
    private static String CFG_PRODUCT = "";
    @Deprecated
    public static final String FB_DESKTOP_DISPLAY_TIME = "pref_fb_desktop_display_time";
    @Deprecated
    public static final String FB_DRAWER_DISPLAY_TIME = "pref_fb_drawer_display_time";
    /**
     * Holds a "start-end" pair of hours of the day, such as the default "9-18".
     * shouldShowProPopupAd splits it on '-' to choose the day or night popup interval.
     */
    public static final String PREF_AD_DAY_TIME_FRAME = "ad_day_time_frame";
    public static final String PREF_AD_POPUP_CLICKAD_TIME = "pref_ad_popup_clickad_time";
    /**
     * Config version from the server. parseResponse compares it with the stored value to detect
     * that the config changed.
     */
    public static final String KEY_PRIMARY_VERSION = "key_primary_version";
    private static final String CONF_VERSION = "conf_version";
    /**
     * Server address string, written by both parsers and read by getServiceIP.
     */
    public static final String PREF_SERVER_IP = "da_server";
    public static final String PREF_LATEST_VERSION = "latest_version";
    /**
     * This key and KEY_CURRENT_VERSION_INSTALL_TIME live in the default SharedPreferences, not in
     * PREF_SHARED_NAME. getDefaultVersion writes both together on its first call.
     */
    public static final String KEY_DEFAULT_PRIMARY_VERSION = "key_default_primary_version";
    public static final String KEY_CURRENT_VERSION_INSTALL_TIME = "key_current_version_install_time";
    private static final String PREF_REQUEST_AD_AT_STARTUP_F = "request_ad_at_startup_f";
    public static final String PREF_DA_AFT_LAUNCHER_RESTART_NUM = "da_aft_launcher_restart_num";
    /**
     * Name of the SharedPreferences file that holds almost every server-sent setting here. The
     * push keys use PUSH_PREF_NAME, and the version and launcher-count keys use the default
     * preferences.
     */
    public static final String PREF_SHARED_NAME = "charging_version_name";
    public static final String PREF_NEW_AD_STATISTIC_F = "new_ad_statistic_f";
    public static final String PREF_PKG_NAME = "pkg_name";
    private static final String PREF_FP_REQ_AT_LAUNCHER_RESTART_F = "fp_req_at_launcher_restart_f";
    private static final String PREF_REQUEST_AD_AT_SCREENON_F = "request_ad_at_screenon_f";

    private static final String PREF_OUR_STATISTICS_USE_FULL_OR_SAMPLE = "our_statistics_use_full_or_sample";
    public static final String PREF_AD_ALL_FOCUS_CP_INTERVAL_MIN = "ad_all_get_focus_cp_interval_min";
    private static final String PREF_AD_POPUP_SETTING_SHOW_IN_UPPER_PART_F = "ad_popup_setting_show_in_upper_part_f";
    private static final String PREF_AD_POPUP_CLICK_BLANK_NOT_CLOSE_AD_F = "ad_popup_click_blank_not_close_ad_f";
    private static final String PREF_AD_POPUP_ENTER_SHOW_CONTROL_BY_6_AND_CHARGE_F = "ad_popup_enter_show_control_by_6_and_charge_f";
    /**
     * Integer passed through from the server; getAdRandomNum returns 8 when nothing is stored.
     */
    private static final String PREF_RANDOM_NUM = "random_num";
    /**
     * Time of the last popup ad show. shouldshowChargingAd and shouldShowProPopupAd measure their
     * intervals from it.
     */
    public static final String PREF_AD_POPUP_SHOW_TIME = "pref_ad_popup_show_time";
    public static final String PREF_AD_SHOW_MAX = "ad_show_max";
    public static final String PREF_AD_REQ_INTER_MIN = "req_inter_min";
    public static final String PREF_AD_REQ_MAX = "ad_req_max";
    private static final String PREF_RECENT_INTERVAL = "ad_recent_sidebar_ref_interval_time";
    public static final String PREF_AD_REQ_ALL_INTERVAL_MIN = "ad_req_all_interval_min";
    private static final String PREF_US_AD_SHOW_ONLY_F = "us_ad_show_only_f";
    public static final String PREF_AD_CLICK_MAX = "ad_click_max";
    public static final String PREF_AD_ALL_POPUP_INTERVAL_MIN = "ad_all_popup_interval_min";
    /**
     * Night-time popup interval in minutes, used by shouldShowProPopupAd outside the day frame
     * (default 0.2 minutes, that is 12 seconds).
     */
    public static final String PREF_AD_ALL_POPUP_NIGHT_INTERVAL_MIN = "ad_all_popup_nigh_interval_min";
    private static final String PREF_IAB_POP_INTERVAL_MIN = "iab_pop_interval_min";
    public static final String PREF_JL_POPUP_INTERVAL_MIN = "jl_popup_interval_min";
    private static final String PREF_AD_SHOW_FOR_NEW_USER_MIN = "ad_show_for_new_user_min";

    /**
     * Timestamp of the last time showJLPopup returned true. Only showJLPopup reads and writes it.
     */
    private static final String LAST_SHOW_JL_POPUP = "last_show_jl_popup";

    /**
     * Three strings passed through from the product config and exposed by getTransSPkgn,
     * getTransTPkgn and getTransMsg.
     */
    private static final String TRANS_S_PKGN = "trans_s_pkgn";
    private static final String TRANS_T_LINK = "trans_t_link";
    private static final String TRANS_MSG = "trans_msg";
    public static final String PREF_FB_POPUP_WHICH_ENABLE = "fb_popup_which_enable";
    public static final String REF_OUR_OFFER_REQ_AFTER_SCREEN_UNLOCK_SEC = "our_offer_req_after_screen_unlock_sec";
    // fb渠道的pid
    public static final String PREF_FB_PID_UNLOCK_ENTER_LAU_POP = "fb_pid_unlock_enter_lau_pop";
    public static final String PREF_SHOW_WHICH_AD_RECENT = "show_which_ad_recent";
    /**
     * Integer threshold read by getShowAdAfterRestartTimes; shouldShowAd compares it against the
     * launcher start count.
     */
    public static final String PREF_AD_AFT_RESTART_TIMES_0100 = "ad_aft_restart_times_0100";
    /**
     * Wall-clock time of the last successful product config fetch. saveChargingTime writes it and
     * isLoadVersionData reads it.
     */
    public static final String PREF_CACHE_TIME = "cache_time";
    private static final String PREF_AD_OUR_STATIC_SEND_SERVER_F = "ad_our_static_send_server_f";
    private static final String PREF_AD_MIX = "ad_mix";
    /**
     * Set only by tryParseCommonConfig; parseResponse neither writes nor clears it.
     */
    private static final String PREF_DRAWER_AD_NOT_SHOW_INTERVAL_NUM = "drawer_ad_not_show_interval_num";

    /**
     * Lookup endpoints that reqServiceCfgUrl tries in this order. A later one is asked only while
     * the earlier answers left either returned URL empty.
     */
    private static final String SERVICE_CFG_URL1 = "https://config.example/cfg/get_new_cfg.php";
    private static final String SERVICE_CFG_URL2 = "https://203.0.113.10/cfg/get_new_cfg.php";
    private static final String SERVICE_CFG_URL3 = "https://203.0.113.20/cfg/get_new_cfg.php";
    private static final String PREF_G_APPID = "g_appid";
    /**
     * Product and common config URLs filled in by reqServiceCfgUrl. They are instance fields, so a
     * newly created service instance starts with both empty and must look them up again.
     */
    private String mCfgUrl = "";
    private String mCommonUrl = "";
    /**
     * Cache state for isSendAdStatistic. -1 means sendStatistic must be reloaded from preferences
     * (initially, and after parseResponse), 0 means sendStatistic holds the loaded flag.
     */
    private static int S_CHECK_STATISTIC = -1;
    private static boolean sendStatistic;
    /**
     * Primary product config URL, set by setControlVersionUrl. While it is empty, onHandleIntent
     * does nothing at all.
     */
    static private String CHARGING_CONTROL_URL = "";
    /**
     * Primary common config URL, set by setControlCommonUrl. While it is empty, the common config
     * step of onHandleIntent is skipped.
     */
    static private String SERVICE_CONTROL_URL = "";

    /**
     * Separate preferences file for push message fields, written by parseResponse and read by the
     * push getters.
     */
    private static final String PUSH_PREF_NAME = "push_launcher_pref";
    private static final String PUSH_SOURCE_PKGNAME = "push_source_pkgname";
    private static final String PUSH_TARGET_LINK = "push_target_link";
    private static final String PUSH_TITLE = "push_title";
    private static final String PUSH_MSG = "push_msg";
    private static final String PUSH_BUTTON = "push_button";
    private static final String PUSH_LAST_SHOW_TIME = "push_last_show_time";
    private static final String PUSH_EVERYDAY_ONETIME = "push_everyday_onetime";
    private static final String PUSH_CAN_CLOSE_Y_N = "push_can_close_y_n";
    private static final String PUSH_VERSION_NAME = "push_version_name";


    /**
     * Cached firstInstallTime of this package for shouldShowAd. 0 means not yet read, -1 means the
     * package lookup failed. Because -1 is not 0, a failed lookup is not retried in the same
     * process.
     */
    private static long LAUNCHER_INSTALL_TIME = 0;

    /**
     * Returns this package's versionCode, or 0 when the package lookup throws anything or returns
     * no info.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info != null) {
                versionCode = info.versionCode;
            }
        } catch (Throwable t) {
        }
        return versionCode;
    }

    /**
     * Counts launcher creations in the default preferences and stops counting at 5000. For
     * example, a stored 4999 becomes 5000, and every later call leaves 5000 unchanged.
     * shouldShowAd and shouldshowChargingAd compare this count with server-set thresholds.
     */
    public static void addLauncherCreate(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int launcherCreate = sp.getInt("launcher_oncreate", 0);
        if (launcherCreate < 5000) {
            launcherCreate++;
            sp.edit().putInt("launcher_oncreate", launcherCreate).commit();
        }
    }

    /**
     * Returns 0 before addLauncherCreate has ever run.
     */
    public static int getLauncherCreate(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("launcher_oncreate", 0);
    }

    /**
     * Returns -1 until getDefaultVersion has recorded an install time.
     */
    public static long getCurrentVersionInstallTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong(KEY_CURRENT_VERSION_INSTALL_TIME, -1l);
    }

    /**
     * Address last written by a config parser. When nothing has been stored it returns a fixed
     * built-in default.
     */
    public static String getServiceIP(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getString(PREF_SERVER_IP, "203.0.113.10");
    }

    /**
     * Defaults to true. parseResponse stores true only when the server sends 1 for this key, or
     * when the key is missing.
     */
    public static boolean isReqAllAdOnStart(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_REQUEST_AD_AT_STARTUP_F, true);
    }

    public static String getPrefLatestVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getString(PREF_LATEST_VERSION, "");
    }

    /**
     * Opened with MODE_MULTI_PROCESS, so the platform reloads the file when another process has
     * changed it. The default "0" is returned before any config has arrived.
     */
    public static String getChargingPopFBPid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_MULTI_PROCESS);
        return sp.getString(PREF_FB_PID_UNLOCK_ENTER_LAU_POP, "0");
    }

    /**
     * Returns the value stored under TRANS_T_LINK, or an empty string.
     */
    public static String getTransTPkgn(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getString(TRANS_T_LINK, "");
    }

    public static String getTransSPkgn(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getString(TRANS_S_PKGN, "");
    }

    public static String getTransMsg(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getString(TRANS_MSG, "");
    }

    /**
     * Tells whether at least PREF_AD_SHOW_FOR_NEW_USER_MIN minutes have passed since the recorded
     * install time. getDefaultVersion runs first so that the very first call records "now" as the
     * install time. With the default of 1.0, the answer is false for 60,000 ms after that.
     */
    public static boolean overNewInstallMins(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_MULTI_PROCESS);
        float mins = sp.getFloat(PREF_AD_SHOW_FOR_NEW_USER_MIN, 1.0f);
        AdVersionService.getDefaultVersion(context);
        long installTime = AdVersionService.getCurrentVersionInstallTime(context);
        // The threshold is computed in float, so a stored 1.5 gives 90,000 ms. If the install time
        // were still -1, the difference would be about the whole epoch, and the check would pass.
        if (System.currentTimeMillis() - installTime > mins * 60 * 1000f) {
            return true;
        }
        return false;
    }

    /**
     * Returns the version code recorded on the first call. It is stored once and not refreshed, so
     * later upgrades still return the value recorded first.
     */
    public static int getDefaultVersion(Context context) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        int latest = settings.getInt(KEY_DEFAULT_PRIMARY_VERSION, -1);
        if (latest == -1) {
            latest = getVersionCode(context);
            // Both writes happen only on this first call, as two separate commits. Together they
            // give overNewInstallMins its starting point.
            settings.edit().putInt(KEY_DEFAULT_PRIMARY_VERSION, latest).commit();
            settings.edit().putLong(KEY_CURRENT_VERSION_INSTALL_TIME, System.currentTimeMillis()).commit();
        }
        return latest;
    }

    /**
     * Defaults to 10. Only tryParseCommonConfig ever sets this key.
     */
    public static int getDrawerAdMobDisplayCountDown(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getInt(PREF_DRAWER_AD_NOT_SHOW_INTERVAL_NUM, 10);
    }

    /**
     * Ad request interval in minutes; 30 when no config has been stored.
     */
    public static int getKKADReqInterval(Context c) {
        SharedPreferences sp = c.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getInt(PREF_AD_REQ_INTER_MIN, 30);
    }

    /**
     * Either the server-sent string or the default "sample".
     */
    public static String getOurStatisticsFullOrSample(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getString(PREF_OUR_STATISTICS_USE_FULL_OR_SAMPLE, "sample");
    }

    /**
     * Treats any positive stored integer as true; a missing value counts as 0, that is false.
     */
    public static boolean isLoadFacebookReboot(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getInt(PREF_FP_REQ_AT_LAUNCHER_RESTART_F, 0) > 0;
    }

    /**
     * Defaults to true. parseResponse stores true when the server sends 1 or leaves the key out.
     */
    public static boolean isReqAdWhenScreenOn(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_REQUEST_AD_AT_SCREENON_F, true);
    }

    /**
     * Interval in minutes, default 5, read across processes via MODE_MULTI_PROCESS.
     */
    public static int getCPInterval(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_MULTI_PROCESS);
        return sp.getInt(PREF_AD_ALL_FOCUS_CP_INTERVAL_MIN, 5);
    }

    /**
     * Returns false until a config is stored. parseResponse stores 1 for this flag when its
     * response lacks the key.
     */
    public static boolean isPopupShowUpper(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_MULTI_PROCESS);
        return sp.getInt(PREF_AD_POPUP_SETTING_SHOW_IN_UPPER_PART_F, 0) > 0;
    }

    /**
     * Both of these popup flags default to 1, so they read true when nothing is stored.
     */
    public static boolean isPopupClickBlankNotClose(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_MULTI_PROCESS);
        return sp.getInt(PREF_AD_POPUP_CLICK_BLANK_NOT_CLOSE_AD_F, 1) > 0;
    }

    public static boolean isPopupEnterChargingWhen6(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_MULTI_PROCESS);
        return sp.getInt(PREF_AD_POPUP_ENTER_SHOW_CONTROL_BY_6_AND_CHARGE_F, 1) > 0;
    }

    /**
     * Integer from the config; 8 when none is stored.
     */
    public static int getAdRandomNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getInt(PREF_RANDOM_NUM, 8);
    }

    /**
     * Per-day show limit as stored. parseResponse defaults it to 80 when the key is absent.
     */
    public static int getAdShowMax(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getInt(PREF_AD_SHOW_MAX, 80);
    }

    /**
     * True only when the server-sent package name equals this app's own package name. With nothing
     * stored, an empty string is compared, which gives false.
     */
    public static boolean isMatchServicePkg(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        String servicePpkgName = sp.getString(PREF_PKG_NAME, "");
        String launcherPkg = context.getPackageName();
        return TextUtils.equals(servicePpkgName, launcherPkg);
    }

    /**
     * Reads the flag from preferences once and serves later calls from static fields.
     * parseResponse resets S_CHECK_STATISTIC to -1, so the first call after a new config rereads
     * the stored value.
     */
    public static boolean isSendAdStatistic(Context context) {
        if (S_CHECK_STATISTIC < 0) {
            S_CHECK_STATISTIC = 0;
            SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_MULTI_PROCESS);
            sendStatistic = sp.getInt(PREF_NEW_AD_STATISTIC_F, 0) > 0;
        }
        return sendStatistic;
    }

    /**
     * Unlike isSendAdStatistic, this flag is read from preferences on every call, with no cache.
     */
    public static boolean isSendStatistic(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getInt(PREF_AD_OUR_STATIC_SEND_SERVER_F, 0) > 0;
    }

    /**
     * Raw frame string; shouldShowProPopupAd does the parsing.
     */
    public static String getAdDayFrame(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_MULTI_PROCESS);
        return sp.getString(PREF_AD_DAY_TIME_FRAME, "9-18");
    }

    /**
     * Empty string when nothing is stored. parseResponse stores an empty string when the key is
     * absent, because optString with no default returns "".
     */
    public static String getAdMixConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getString(PREF_AD_MIX, "");
    }

    public static String getRecentAdCtr(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        // Space-separated default "fb our" when nothing is stored.
        return sp.getString(PREF_SHOW_WHICH_AD_RECENT, "fb our");
    }

    public static int getAdReqMax(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getInt(PREF_AD_REQ_MAX, 200);
    }

    public static int getAdClickMax(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getInt(PREF_AD_CLICK_MAX, 20);
    }

    /**
     * parseResponse has already turned every '_' in this id into '~' before storing it.
     */
    public static String getAdMobAppid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_MULTI_PROCESS);
        return sp.getString(PREF_G_APPID, "");
    }

    /**
     * Float minutes, 30 by default. Both parsers store it as a float.
     */
    public static float getIabShowPrimeInterval(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getFloat(PREF_IAB_POP_INTERVAL_MIN, 30);
    }

    public static int getReqAllOfferInterval(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        // Interval in minutes, 10000 by default.
        return sp.getInt(PREF_AD_REQ_ALL_INTERVAL_MIN, 10000);
    }

    public static boolean isOnlyUsUserReqAd(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_US_AD_SHOW_ONLY_F, false);
    }

    /**
     * Stores the click time under PREF_AD_POPUP_CLICKAD_TIME in the multi-process view of the
     * shared file.
     */
    public static void savePopupAdClick(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_MULTI_PROCESS);
        sp.edit().putLong(PREF_AD_POPUP_CLICKAD_TIME, System.currentTimeMillis()).commit();
    }

    /**
     * Goes through PreferenceHelper, passing the file name and key that shouldshowChargingAd and
     * shouldShowProPopupAd read back as the last show time.
     */
    public static void savePopupAdShow(Context context) {
        PreferenceHelper sp = PreferenceHelper.getInstance(context);
        sp.putLong(PREF_SHARED_NAME, PREF_AD_POPUP_SHOW_TIME, System.currentTimeMillis());
    }

    /**
     * getFloat throws ClassCastException if the stored value under the key is not a float. The
     * catch then keeps the 5-minute default instead of failing the caller.
     */
    public static float getAllPopupAdInterval(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_MULTI_PROCESS);
        float interval = 5f;
        try {
            interval = sp.getFloat(PREF_AD_ALL_POPUP_INTERVAL_MIN, 5f);
        } catch (Exception e) {
        }
        return interval;
    }

    /**
     * Underscore-joined list of popup places. The default string names all five places.
     */
    public static String getPopupWhichEnable(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_MULTI_PROCESS);
        return sp.getString(PREF_FB_POPUP_WHICH_ENABLE, "unlockenter_sidebar_setting_pro_drawermenu");
    }

    /**
     * Launch-count threshold for shouldshowChargingAd; 0 by default, which means no launch
     * requirement.
     */
    private static int getS7ShowAdAfterRestartTimes(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getInt(PREF_DA_AFT_LAUNCHER_RESTART_NUM, 0);
    }

    /**
     * Float minutes, default 3.
     */
    public static float getAdGetFocusUseAppMin(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_MULTI_PROCESS);
        return sp.getFloat(AD_ALL_GET_FOCUS_CP_USEAPP_MIN, 3f);
    }

    /**
     * Allows the charging ad only when three checks pass in order. First, the new-install window
     * has passed. Second, the popup interval has elapsed since the last show. Third, the launcher
     * start count has reached the server's restart threshold.
     */
    public static boolean shouldshowChargingAd(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        if (!overNewInstallMins(context)) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        float mins = 5f;
        try {
            mins = sp.getFloat(PREF_AD_ALL_POPUP_INTERVAL_MIN, 5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long saveTime = sp.getLong(PREF_AD_POPUP_SHOW_TIME, -1);
        // Example: with mins = 5 and a last show 4 minutes ago, 240,000 < 300,000, so the result
        // is false. With no show recorded, saveTime is -1 and this check passes.
        if (currentTime - saveTime < mins * 60 * 1000) {
            return false;
        }

        // Example: 3 launcher creations against a threshold of 5 gives -2, so the result is false
        // until the count reaches 5.
        return ((getLauncherCreate(context) - getS7ShowAdAfterRestartTimes(context)) >= 0);
    }

    public static int getRecentInterval(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getInt(PREF_RECENT_INTERVAL, 1);
    }

    /**
     * True when more than 12 hours (43,200,000 ms) have passed since saveChargingTime last ran.
     * With no stored time the default -1 makes it true.
     */
    public static boolean isLoadVersionData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        long cacheTime = sp.getLong(PREF_CACHE_TIME, -1);
        long currentTime = System.currentTimeMillis();
        if (currentTime - cacheTime > 12 * 60 * 60 * 1000) {
            return true;
        }
        return false;
    }

    /**
     * Delay in seconds, 0 by default.
     */
    public static int getScreenOnDelay(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_MULTI_PROCESS);
        return sp.getInt(REF_OUR_OFFER_REQ_AFTER_SCREEN_UNLOCK_SEC, 0);
    }

    /**
     * Returns one of the CH_STYLE_* values; CH_STYLE_BLUR when nothing is stored.
     */
    public static int getChargingStyle(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getInt(PREF_CH_STYLE, CH_STYLE_BLUR);
    }

    /**
     * Defaults to true, so the charging screen counts as enabled until setChargingShowCtrl(false)
     * is called.
     */
    public static boolean getChargingShowCtrl(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(CHARGING_SCREEN_SHOW_FLAG, true);
    }

    public static void setChargingShowCtrl(Context context, boolean show) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(CHARGING_SCREEN_SHOW_FLAG, show).commit();
    }

    /**
     * Must run before reqServiceCfgUrl is reached, or the lookup request carries empty series and
     * product values.
     */
    public static void setCommonProduct(String common, String product) {
        AdVersionService.CFG_COMMON = common;
        AdVersionService.CFG_PRODUCT = product;
    }

    /**
     * Decides whether a popup ad may show now. After the new-install window has passed, it picks a
     * day or night interval from the current hour and the stored frame, then requires that
     * interval to have elapsed since PREF_AD_POPUP_SHOW_TIME.
     */
    public static boolean shouldShowProPopupAd(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_MULTI_PROCESS);
        if (!overNewInstallMins(context)) {
            return false;
        }
        long current = System.currentTimeMillis();

        // Hour of day in the device's default time zone, from 0 to 23.
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String day_frame = sp.getString(PREF_AD_DAY_TIME_FRAME, "9-18");
        // For "9-18" this gives ["9","18"]. Each bound keeps its default only if its own parse
        // fails. For "abc", both stay at 9 and 18. For "10", start becomes 10 and the missing
        // second element leaves end at 18.
        String[] split = day_frame.split("-");
        int start = 9;
        int end = 18;
        try {
            start = Integer.valueOf(split[0]);
            end = Integer.valueOf(split[1]);
        } catch (Exception e) {
        }
        boolean day = false;
        // currentHour + 1 > start is the same as currentHour >= start. With "9-18", hours 9
        // through 17 are day and hour 18 is night. The window does not wrap past midnight, so
        // "22-6" makes every hour night.
        if (currentHour + 1 > start && currentHour < end) {
            day = true;
        }

        // The day default here is 1 minute, unlike the 5-minute default used by
        // getAllPopupAdInterval and shouldshowChargingAd.
        float diff = 1f;
        if (day) {
            try {
                diff = sp.getFloat(PREF_AD_ALL_POPUP_INTERVAL_MIN, 1f);
            } catch (Exception e) {
            }

        } else {
            // Night default is 0.2 minutes. A stored value that is not a float leaves 0.2 in place
            // through the catch.
            diff = 0.2f;
            try {
                diff = sp.getFloat(PREF_AD_ALL_POPUP_NIGHT_INTERVAL_MIN, 0.2f);
            } catch (Exception e) {
            }

        }

        long saveTime = sp.getLong(PREF_AD_POPUP_SHOW_TIME, -1);
        // Example: a day interval of 1.0 and a last show 30 s ago gives 30,000 < 60,000, so the
        // result is false. With no recorded show (-1), it passes.
        if (current - saveTime < diff * 60 * 1000) {
            return false;
        }
        return true;
    }

    /**
     * Read from the push file; true unless parseResponse stored a value other than "y".
     */
    public static boolean isPuchClickClose(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PUSH_PREF_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(PUSH_CAN_CLOSE_Y_N, true);
    }

    public static String getPushVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PUSH_PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString(PUSH_VERSION_NAME, "");
    }

    /**
     * True only for the exact string "everyday". Any other value, including the default "onetime",
     * gives false.
     */
    public static boolean isPushEveryday(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PUSH_PREF_NAME, Context.MODE_PRIVATE);
        String type = sp.getString(PUSH_EVERYDAY_ONETIME, "onetime");
        return TextUtils.equals(type, "everyday");
    }

    /**
     * parseResponse calls this with -1 when the config version changes, so the next push is not
     * held back by an older show time.
     */
    public static void setLastPushShow(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(PUSH_PREF_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(PUSH_LAST_SHOW_TIME, time).commit();
    }

    /**
     * Returns -1 when no show has been recorded or after a reset.
     */
    public static long getLastPushShow(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PUSH_PREF_NAME, Context.MODE_PRIVATE);
        return sp.getLong(PUSH_LAST_SHOW_TIME, -1);
    }

    public static String getPushSourcePkg(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PUSH_PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString(PUSH_SOURCE_PKGNAME, "");
    }

    public static String getPushTarget(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PUSH_PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString(PUSH_TARGET_LINK, "");
    }

    /**
     * Returns title, message and button in that order. Missing values come back as empty strings,
     * never null.
     */
    public static String[] getPushInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PUSH_PREF_NAME, Context.MODE_PRIVATE);
        String title = sp.getString(PUSH_TITLE, "");
        String msg = sp.getString(PUSH_MSG, "");
        String button = sp.getString(PUSH_BUTTON, "");
        return new String[]{title, msg, button};
    }

    /**
     * Gates an ad whose hour threshold lives under the given preference key. It needs both the
     * per-key hour delay since first install and the launcher start-count threshold from
     * PREF_AD_AFT_RESTART_TIMES_0100.
     */
    public static boolean shouldShowAd(Context context, String key) {
        // The install time is resolved once per process and kept in the static field. A failed
        // lookup stores -1, so every hour check then measures from just before the epoch.
        if (LAUNCHER_INSTALL_TIME == 0) {
            PackageInfo pinfo = null;
            try {
                pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (Exception e) {
            }
            LAUNCHER_INSTALL_TIME = (pinfo != null ? pinfo.firstInstallTime : -1);
        }
        if (!shouldShowAdLimitedTime(context, key, LAUNCHER_INSTALL_TIME)) {
            return false;
        }
        // The same kind of start-count check as shouldshowChargingAd, but against
        // PREF_AD_AFT_RESTART_TIMES_0100 instead of PREF_DA_AFT_LAUNCHER_RESTART_NUM.
        return ((AdVersionService.getLauncherCreate(context) - AdVersionService.getShowAdAfterRestartTimes(context)) >= 0);
    }

    /**
     * Reads an hour count under the caller's key, 1 when absent. The parameter hides the static
     * field of the same name but receives its value.
     */
    private static boolean shouldShowAdLimitedTime(Context context, String key, long LAUNCHER_INSTALL_TIME) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        int hour = sp.getInt(key, 1);
        // 100 is a sentinel that turns this ad off completely, whatever the install age.
        if (hour == 100) {
            return false;
        } else {
            // Example: hour = 24 requires more than 86,400,000 ms since first install. The default
            // 1 requires more than 3,600,000 ms.
            return System.currentTimeMillis() - LAUNCHER_INSTALL_TIME > hour * 60 * 60 * 1000L;
        }
    }

    /**
     * Launch-count threshold used by shouldShowAd; 0 by default.
     */
    private static int getShowAdAfterRestartTimes(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getInt(PREF_AD_AFT_RESTART_TIMES_0100, 0);
    }

    /**
     * Returns true at most once per configured interval and records the current time whenever it
     * does, so the caller does not mark the show itself. A stored -1, the default, turns it off.
     */
    public static boolean showJLPopup(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        int mins = sp.getInt(PREF_JL_POPUP_INTERVAL_MIN, -1);

        if (mins == -1) {
            return false;
        }

        long save = sp.getLong(LAST_SHOW_JL_POPUP, -1);
        long current = System.currentTimeMillis();
        // Example: mins = 60 needs more than 3,600,000 ms since the last true. With no earlier
        // record, save is -1 and the first call returns true.
        if (current - save > mins * 60 * 1000L) {
            sp.edit().putLong(LAST_SHOW_JL_POPUP, current).commit();
            return true;
        }

        return false;
    }

    /**
     * Starts this service with an explicit component and package. Any exception from startService
     * is swallowed, so a refused start fails silently.
     */
    public static void startService(Context context) {
        Intent i = new Intent(context, AdVersionService.class);
        try {
            i.setPackage(context.getPackageName());
            context.startService(i);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Empty parameter bundle, shared by every control and fallback request in this run. Only
        // reqServiceCfgUrl sends parameters.
        final Bundle urlPara = new Bundle();
        String result = "";
        // Without a product control URL, the run returns here and the common config step is
        // skipped as well.
        if (TextUtils.isEmpty(CHARGING_CONTROL_URL)) {
            return;
        }
        try {
            // An IOException is only printed and any other exception is sent to
            // MobclickAgent.reportError. Either way result stays empty and the fallback branch
            // runs.
            result = HttpUtils.request(CHARGING_CONTROL_URL, urlPara);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            MobclickAgent.reportError(getApplicationContext(), e);
        }
        if (!TextUtils.isEmpty(result)) {
            try {
                // Every '/' and '~' in the raw text becomes '_' before parsing. parseResponse
                // turns '_' back into '~' only in the g_appid value.
                result = result.replace("/", "_");
                result = result.replace("~", "_");
                this.parseResponse(result);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
                // A runtime exception from parseResponse leaves onHandleIntent. The cache time,
                // the broadcast and the common config step are then all skipped for this intent.
                throw e;
            }
            // Also reached after a caught JSONException, so an unparsable response still records
            // the cache time and sends the broadcast. Receivers get the action with no extras and
            // must reread the preferences.
            this.saveChargingTime(getApplicationContext());
            Intent i = new Intent(getPackageName() + ACTION_CONTROL_VERSION);
            this.sendBroadcast(i);
        } else {
            // The product URL gave nothing, so the lookup servers are queried every time this
            // branch runs. A non-empty mCfgUrl from earlier is not reused here.
            this.reqServiceCfgUrl();
            if (!TextUtils.isEmpty(mCfgUrl)) {
                try {
                    result = HttpUtils.request(mCfgUrl, urlPara);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    MobclickAgent.reportError(getApplicationContext(), e);
                }
                if (!TextUtils.isEmpty(result)) {
                    try {
                        result = result.replace("/", "_");
                        result = result.replace("~", "_");
                        this.parseResponse(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        MobclickAgent.reportError(getApplicationContext(), e);
                        throw e;
                    }
                    this.saveChargingTime(getApplicationContext());
                    Intent i = new Intent(getPackageName() + ACTION_CONTROL_VERSION);
                    this.sendBroadcast(i);
                }
            }
        }
        // The common config step runs whether or not the product config succeeded, as long as a
        // common URL was set.
        if (!TextUtils.isEmpty(SERVICE_CONTROL_URL)) {
            // Reset, because result may still hold the product response from the steps above.
            result = "";
            try {
                result = HttpUtils.request(SERVICE_CONTROL_URL, urlPara);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                MobclickAgent.reportError(getApplicationContext(), e);
            }
            if (!TextUtils.isEmpty(result)) {
                try {
                    // Only '/' is replaced for the common config, and no '~' restoration happens
                    // in tryParseCommonConfig.
                    result = result.replace("/", "_");
                    this.tryParseCommonConfig(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(getApplicationContext(), e);
                }
            } else {
                // Here a lookup URL found earlier in this service instance is reused, and the
                // lookup servers are queried only when none is known.
                if (TextUtils.isEmpty(mCommonUrl)) {
                    this.reqServiceCfgUrl();
                }
                if (!TextUtils.isEmpty(mCommonUrl)) {
                    try {
                        result = HttpUtils.request(mCommonUrl, urlPara);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        MobclickAgent.reportError(getApplicationContext(), e);
                    }
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            result = result.replace("/", "_");
                            this.tryParseCommonConfig(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                            MobclickAgent.reportError(getApplicationContext(), e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies a product config as a full replacement. Each key it knows is read with its default
     * and then written, so a key absent from the response resets the stored value to that default.
     * It writes two files: push fields into PUSH_PREF_NAME, the rest into PREF_SHARED_NAME, each
     * with its own commit.
     */
    private void parseResponse(String result) throws JSONException {
        JSONObject jsonobject = new JSONObject(result);
        String ip = jsonobject.optString(PREF_SERVER_IP, "203.0.113.10");
        int chStyle = jsonobject.optInt(PREF_CH_STYLE, CH_STYLE_BLUR);
        String pkgName = jsonobject.optString(PREF_PKG_NAME);
        int reqFPAtLuaRestart = jsonobject.optInt(PREF_FP_REQ_AT_LAUNCHER_RESTART_F, 0);
        SharedPreferences sp = getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        int randomNum = jsonobject.optInt(PREF_RANDOM_NUM, 8);

        int recentAdInteval = jsonobject.optInt(PREF_RECENT_INTERVAL, 1);

        int adRequestInterval = jsonobject.optInt(PREF_AD_REQ_INTER_MIN, 30);
        SharedPreferences.Editor editor = sp.edit();
        int restartTimes = jsonobject.optInt(PREF_AD_AFT_RESTART_TIMES_0100, 0);
        String version = jsonobject.optString(PREF_LATEST_VERSION, "");
        int allOfferRequestInterval = jsonobject.optInt(PREF_AD_REQ_ALL_INTERVAL_MIN, 10000);
        String fbPID = jsonobject.optString(PREF_FB_PID_UNLOCK_ENTER_LAU_POP, "0");
        int sendStatistic = jsonobject.optInt(PREF_NEW_AD_STATISTIC_F, 0);

        int delay = jsonobject.optInt(REF_OUR_OFFER_REQ_AFTER_SCREEN_UNLOCK_SEC, 0);

        float popupInterval = 1.0f;
        try {
            // optDouble returns the default of 1 minute when the key is absent or not a number.
            // Its default therefore differs from the 5-minute fallback used by the readers.
            popupInterval = (float) jsonobject.optDouble(PREF_AD_ALL_POPUP_INTERVAL_MIN, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        float popupNightInterval = 0.2f;
        try {
            popupNightInterval = (float) jsonobject.optDouble(PREF_AD_ALL_POPUP_NIGHT_INTERVAL_MIN, 0.2d);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String dayFrame = jsonobject.optString(PREF_AD_DAY_TIME_FRAME, "9-18");

        int perDayReqMax = jsonobject.optInt(PREF_AD_REQ_MAX, 200);

        int perDayShowMax = jsonobject.optInt(PREF_AD_SHOW_MAX, 80);

        int perDayClickMax = jsonobject.optInt(PREF_AD_CLICK_MAX, 20);

        int jlPopupInterval = jsonobject.optInt(PREF_JL_POPUP_INTERVAL_MIN, -1);


        int cPInterval = jsonobject.optInt(PREF_AD_ALL_FOCUS_CP_INTERVAL_MIN, 5);

        String popupEnable = jsonobject.optString(PREF_FB_POPUP_WHICH_ENABLE, "unlockenter_sidebar_setting_pro_drawermenu");

        // Launch threshold read by shouldshowChargingAd; 0 when absent.
        int showAdAfterRestartTimes = jsonobject.optInt(PREF_DA_AFT_LAUNCHER_RESTART_NUM, 0);

        float showAtNew = 1;
        try {
            showAtNew = (float) jsonobject.optDouble(PREF_AD_SHOW_FOR_NEW_USER_MIN, 1f);
        } catch (Exception e) {
        }

        // These flags are sent as integers and stored as booleans. Only the exact value 1 counts
        // as true. A missing key gives true for the two request-timing flags and false for the
        // US-only flag.
        boolean reqAtStartUp = jsonobject.optInt(PREF_REQUEST_AD_AT_STARTUP_F, 1) == 1;
        boolean onlyUsUser = jsonobject.optInt(PREF_US_AD_SHOW_ONLY_F, 0) == 1;
        boolean reqAtScreenOn = jsonobject.optInt(PREF_REQUEST_AD_AT_SCREENON_F, 1) == 1;
        String gAppid = jsonobject.optString(PREF_G_APPID);
        // restore the '~' that was replaced in the whole response
        gAppid = gAppid.replace("_", "~");
        // Makes the next isSendAdStatistic call reread PREF_NEW_AD_STATISTIC_F, which this method
        // stores further down.
        S_CHECK_STATISTIC = -1;

        int showUpper = jsonobject.optInt(PREF_AD_POPUP_SETTING_SHOW_IN_UPPER_PART_F, 1);

        int enableClickUnClose = jsonobject.optInt(PREF_AD_POPUP_CLICK_BLANK_NOT_CLOSE_AD_F, 1);

        int enableChargeBy6Click = jsonobject.optInt(PREF_AD_POPUP_ENTER_SHOW_CONTROL_BY_6_AND_CHARGE_F, 1);

        float useMins = (float) jsonobject.optDouble(AD_ALL_GET_FOCUS_CP_USEAPP_MIN, 3.0d);
        String transSPkg = jsonobject.optString(TRANS_S_PKGN, "");
        String transTLink = jsonobject.optString(TRANS_T_LINK, "");
        String transMsg = jsonobject.optString(TRANS_MSG, "");

        int sendStatisticToServer = jsonobject.optInt(PREF_AD_OUR_STATIC_SEND_SERVER_F, 0);
        String showWhichAdRecent = jsonobject.optString(PREF_SHOW_WHICH_AD_RECENT, "fb our");
        String ourStatisticsFullOrSample = jsonobject.optString(PREF_OUR_STATISTICS_USE_FULL_OR_SAMPLE, "sample");

        String adMix = jsonobject.optString(PREF_AD_MIX);

        // optInt without a default returns 0 for a missing key, so a response without conf_version
        // is treated as version 0.
        int confVersion = jsonobject.optInt(CONF_VERSION);

        SharedPreferences spPush = getSharedPreferences(PUSH_PREF_NAME, Context.MODE_PRIVATE);
        String pushSource = jsonobject.optString(PUSH_SOURCE_PKGNAME, "");
        getPushSourcePkg(getApplicationContext());
        String pushTarget = jsonobject.optString(PUSH_TARGET_LINK, "");
        String pushTitle = jsonobject.optString(PUSH_TITLE, "");
        String pushMsg = jsonobject.optString(PUSH_MSG, "");
        String pushButton = jsonobject.optString(PUSH_BUTTON, "");
        String pushEveryday = jsonobject.optString(PUSH_EVERYDAY_ONETIME, "onetime");
        // Closable only when the server sends "y" or omits the key. Any other string, such as "n",
        // stores false.
        boolean pushClosable = TextUtils.equals("y", jsonobject.optString(PUSH_CAN_CLOSE_Y_N, "y"));

        float mins = 30f;
        try {
            mins = (float) jsonobject.optDouble(PREF_IAB_POP_INTERVAL_MIN, 30d);
        } catch (Exception e) {
        }

        String pushId = jsonobject.optString(PUSH_VERSION_NAME, "");
        SharedPreferences.Editor spPushEditor = spPush.edit();

        int lastConfVersion = sp.getInt(CONF_VERSION, 0);

        // Example: stored version 3 and received version 4 resets the last push show time to -1.
        // This commit happens on its own, before either editor below.
        if (lastConfVersion != confVersion) {
            // conf版本发生过改变
            setLastPushShow(getApplicationContext(), -1);
        }
        // The push fields are committed first, in their own file. If the main commit below fails,
        // the push data is already replaced.
        spPushEditor.putString(PUSH_SOURCE_PKGNAME, pushSource)
                .putString(PUSH_TARGET_LINK, pushTarget).putString(PUSH_VERSION_NAME, pushId)
                .putString(PUSH_TITLE, pushTitle).putString(PUSH_MSG, pushMsg).putString(PUSH_BUTTON, pushButton)
                .putBoolean(PUSH_CAN_CLOSE_Y_N, pushClosable).putString(PUSH_EVERYDAY_ONETIME, pushEveryday).commit();
        // The new config version is written through the main editor and committed with the rest of
        // the settings.
        editor.putInt(CONF_VERSION, confVersion);

        // A single commit applies all the other settings. Values not in the response take the
        // defaults chosen above, which may differ from the getters' defaults, for example the
        // 1-minute popup interval here against 5 in getAllPopupAdInterval.
        editor.putString(PREF_SERVER_IP, ip).putInt(PREF_CH_STYLE, chStyle)
                .putInt(PREF_FP_REQ_AT_LAUNCHER_RESTART_F, reqFPAtLuaRestart)
                .putString(PREF_PKG_NAME, pkgName)
                .putInt(PREF_RANDOM_NUM, randomNum)
                .putInt(PREF_RECENT_INTERVAL, recentAdInteval)
                .putInt(PREF_DA_AFT_LAUNCHER_RESTART_NUM, showAdAfterRestartTimes)
                .putInt(PREF_AD_AFT_RESTART_TIMES_0100, restartTimes)
                .putString(PREF_LATEST_VERSION, version)
                .putInt(PREF_AD_REQ_ALL_INTERVAL_MIN, allOfferRequestInterval)
                .putString(PREF_FB_PID_UNLOCK_ENTER_LAU_POP, fbPID)
                .putInt(PREF_NEW_AD_STATISTIC_F, sendStatistic)

                .remove(PREF_AD_ALL_POPUP_INTERVAL_MIN)
                .putFloat(PREF_AD_ALL_POPUP_INTERVAL_MIN, popupInterval)

                .putString(PREF_AD_DAY_TIME_FRAME, dayFrame)
                .putInt(PREF_AD_REQ_MAX, perDayReqMax)
                .putInt(PREF_AD_REQ_INTER_MIN, adRequestInterval)
                .putInt(PREF_AD_SHOW_MAX, perDayShowMax)
                .putInt(PREF_AD_CLICK_MAX, perDayClickMax)
                .putFloat(PREF_AD_ALL_POPUP_NIGHT_INTERVAL_MIN, popupNightInterval)
                .putInt(PREF_AD_ALL_FOCUS_CP_INTERVAL_MIN, cPInterval)
                .putString(PREF_FB_POPUP_WHICH_ENABLE, popupEnable)
                .putInt(REF_OUR_OFFER_REQ_AFTER_SCREEN_UNLOCK_SEC, delay)
                .putString(PREF_G_APPID, gAppid)

                .putInt(PREF_AD_POPUP_SETTING_SHOW_IN_UPPER_PART_F, showUpper)
                .putInt(PREF_AD_POPUP_CLICK_BLANK_NOT_CLOSE_AD_F, enableClickUnClose)
                .putInt(PREF_AD_POPUP_ENTER_SHOW_CONTROL_BY_6_AND_CHARGE_F, enableChargeBy6Click)
                .putFloat(AD_ALL_GET_FOCUS_CP_USEAPP_MIN, useMins)
                .putString(TRANS_S_PKGN, transSPkg)
                .putString(TRANS_T_LINK, transTLink)
                .putString(TRANS_MSG, transMsg)
                .putString(PREF_SHOW_WHICH_AD_RECENT, showWhichAdRecent)
                .putString(PREF_AD_MIX, adMix)

                .putInt(PREF_AD_OUR_STATIC_SEND_SERVER_F, sendStatisticToServer)
                .putString(PREF_OUR_STATISTICS_USE_FULL_OR_SAMPLE, ourStatisticsFullOrSample)

                .putInt(PREF_JL_POPUP_INTERVAL_MIN, jlPopupInterval)
                .putFloat(PREF_AD_SHOW_FOR_NEW_USER_MIN, showAtNew)

                .putBoolean(PREF_REQUEST_AD_AT_STARTUP_F, reqAtStartUp)
                .putBoolean(PREF_US_AD_SHOW_ONLY_F, onlyUsUser)
                .putBoolean(PREF_REQUEST_AD_AT_SCREENON_F, reqAtScreenOn)
                .putFloat(PREF_IAB_POP_INTERVAL_MIN, mins)

                .commit();
    }

    /**
     * Applies a common config as a partial update. Each key is written only when jsonobject.has
     * reports it, so keys the response leaves out keep their stored values. This is also the only
     * place that sets PREF_DRAWER_AD_NOT_SHOW_INTERVAL_NUM.
     */
    private void tryParseCommonConfig(String result) throws JSONException {
        JSONObject jsonobject = new JSONObject(result);
        SharedPreferences sp = getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The default passed to optString applies only if the present value is JSON null. A
        // present value of another type is converted to its string form.
        if (jsonobject.has(PREF_SERVER_IP)) {
            editor.putString(PREF_SERVER_IP, jsonobject.optString(PREF_SERVER_IP, "203.0.113.10"));
        }
        if (jsonobject.has(PREF_CH_STYLE)) {
            editor.putInt(PREF_CH_STYLE, jsonobject.optInt(PREF_CH_STYLE, CH_STYLE_BLUR));
        }
        if (jsonobject.has(PREF_FP_REQ_AT_LAUNCHER_RESTART_F)) {

            editor.putInt(PREF_FP_REQ_AT_LAUNCHER_RESTART_F,
                    jsonobject.optInt(PREF_FP_REQ_AT_LAUNCHER_RESTART_F, 0));
        }
        if (jsonobject.has(PREF_AD_REQ_INTER_MIN)) {

            editor.putInt(PREF_AD_REQ_INTER_MIN,
                    jsonobject.optInt(PREF_AD_REQ_INTER_MIN, 30));
        }
        if (jsonobject.has(PREF_RANDOM_NUM)) {
            editor.putInt(PREF_RANDOM_NUM, jsonobject.optInt(PREF_RANDOM_NUM, 8));
        }
        if (jsonobject.has(PREF_RECENT_INTERVAL)) {
            editor.putInt(PREF_RECENT_INTERVAL,
                    jsonobject.optInt(PREF_RECENT_INTERVAL, 1));
        }
        if (jsonobject.has(PREF_SHOW_WHICH_AD_RECENT)) {
            editor.putString(PREF_SHOW_WHICH_AD_RECENT, jsonobject.optString(PREF_SHOW_WHICH_AD_RECENT, "fb our"));
        }
        if (jsonobject.has(PREF_AD_AFT_RESTART_TIMES_0100)) {
            editor.putInt(PREF_AD_AFT_RESTART_TIMES_0100, jsonobject
                    .optInt(PREF_AD_AFT_RESTART_TIMES_0100, 0));
        }
        if (jsonobject.has(PREF_AD_REQ_ALL_INTERVAL_MIN)) {
            editor.putInt(PREF_AD_REQ_ALL_INTERVAL_MIN, jsonobject.optInt(PREF_AD_REQ_ALL_INTERVAL_MIN, 10000));
        }
        if (jsonobject.has(PREF_DA_AFT_LAUNCHER_RESTART_NUM)) {
            editor.putInt(PREF_DA_AFT_LAUNCHER_RESTART_NUM, jsonobject.optInt(PREF_DA_AFT_LAUNCHER_RESTART_NUM, 0));
        }
        if (jsonobject.has(PREF_NEW_AD_STATISTIC_F)) {
            editor.putInt(PREF_NEW_AD_STATISTIC_F, jsonobject.optInt(PREF_NEW_AD_STATISTIC_F, 0));
        }
        if (jsonobject.has(REF_OUR_OFFER_REQ_AFTER_SCREEN_UNLOCK_SEC)) {
            editor.putInt(REF_OUR_OFFER_REQ_AFTER_SCREEN_UNLOCK_SEC,
                    jsonobject.optInt(REF_OUR_OFFER_REQ_AFTER_SCREEN_UNLOCK_SEC, 0));
        }
        // The remove and put go through the same editor. Stored readers such as
        // getAllPopupAdInterval then see a float after commit.
        if (jsonobject.has(PREF_AD_ALL_POPUP_INTERVAL_MIN)) {
            try {
                float popupInterval = (float) jsonobject.optDouble(PREF_AD_ALL_POPUP_INTERVAL_MIN, 1);
                editor.remove(PREF_AD_ALL_POPUP_INTERVAL_MIN);
                editor.putFloat(PREF_AD_ALL_POPUP_INTERVAL_MIN, popupInterval);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonobject.has(PREF_AD_REQ_MAX)) {
            try {
                int perDayReqMax = jsonobject.optInt(PREF_AD_REQ_MAX, 200);
                editor.remove(PREF_AD_REQ_MAX);
                editor.putInt(PREF_AD_REQ_MAX, perDayReqMax);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonobject.has(PREF_AD_SHOW_MAX)) {
            try {
                // The 200 fallback for show and click limits is used only when the key is present
                // but not a number.
                int perDayShowMax = jsonobject.optInt(PREF_AD_SHOW_MAX, 200);
                editor.remove(PREF_AD_SHOW_MAX);
                editor.putInt(PREF_AD_SHOW_MAX, perDayShowMax);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonobject.has(PREF_AD_CLICK_MAX)) {
            try {
                int perDayClickMax = jsonobject.optInt(PREF_AD_CLICK_MAX, 200);
                editor.remove(PREF_AD_CLICK_MAX);
                editor.putInt(PREF_AD_CLICK_MAX, perDayClickMax);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonobject.has(PREF_AD_DAY_TIME_FRAME)) {
            try {
                String dayFrame = jsonobject.optString(PREF_AD_DAY_TIME_FRAME, "9-18");
                editor.remove(PREF_AD_DAY_TIME_FRAME);
                editor.putString(PREF_AD_DAY_TIME_FRAME, dayFrame);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonobject.has(PREF_AD_ALL_POPUP_NIGHT_INTERVAL_MIN)) {
            try {
                float popupNightInterval = (float) jsonobject.optDouble(PREF_AD_ALL_POPUP_NIGHT_INTERVAL_MIN, 0.2d);
                editor.remove(PREF_AD_ALL_POPUP_NIGHT_INTERVAL_MIN);
                editor.putFloat(PREF_AD_ALL_POPUP_NIGHT_INTERVAL_MIN, popupNightInterval);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonobject.has(PREF_JL_POPUP_INTERVAL_MIN)) {
            try {
                // A server-sent -1 turns off showJLPopup, as the default does.
                int jlPopupInterval = jsonobject.optInt(PREF_JL_POPUP_INTERVAL_MIN, -1);
                editor.remove(PREF_JL_POPUP_INTERVAL_MIN);
                editor.putInt(PREF_JL_POPUP_INTERVAL_MIN, jlPopupInterval);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (jsonobject.has(PREF_AD_ALL_FOCUS_CP_INTERVAL_MIN)) {
            editor.putInt(PREF_AD_ALL_FOCUS_CP_INTERVAL_MIN, jsonobject.optInt(PREF_AD_ALL_FOCUS_CP_INTERVAL_MIN, 5));
        }
        if (jsonobject.has(PREF_FB_POPUP_WHICH_ENABLE)) {
            editor.putString(PREF_FB_POPUP_WHICH_ENABLE, jsonobject.optString(PREF_FB_POPUP_WHICH_ENABLE,
                    "unlockenter_sidebar_setting_pro_drawermenu"));
        }
        if (jsonobject.has(PREF_AD_POPUP_SETTING_SHOW_IN_UPPER_PART_F)) {
            editor.putInt(PREF_AD_POPUP_SETTING_SHOW_IN_UPPER_PART_F,
                    jsonobject.optInt(PREF_AD_POPUP_SETTING_SHOW_IN_UPPER_PART_F, 1));
        }
        if (jsonobject.has(PREF_AD_POPUP_CLICK_BLANK_NOT_CLOSE_AD_F)) {
            editor.putInt(PREF_AD_POPUP_CLICK_BLANK_NOT_CLOSE_AD_F,
                    jsonobject.optInt(PREF_AD_POPUP_CLICK_BLANK_NOT_CLOSE_AD_F, 1));
        }
        if (jsonobject.has(PREF_AD_POPUP_ENTER_SHOW_CONTROL_BY_6_AND_CHARGE_F)) {
            editor.putInt(PREF_AD_POPUP_ENTER_SHOW_CONTROL_BY_6_AND_CHARGE_F,
                    jsonobject.optInt(PREF_AD_POPUP_ENTER_SHOW_CONTROL_BY_6_AND_CHARGE_F, 1));
        }
        if (jsonobject.has(AD_ALL_GET_FOCUS_CP_USEAPP_MIN)) {
            editor.putFloat(AD_ALL_GET_FOCUS_CP_USEAPP_MIN,
                    (float) jsonobject.optDouble(AD_ALL_GET_FOCUS_CP_USEAPP_MIN, 3));
        }
        if (jsonobject.has(PREF_AD_OUR_STATIC_SEND_SERVER_F)) {
            editor.putInt(PREF_AD_OUR_STATIC_SEND_SERVER_F, jsonobject.optInt(PREF_AD_OUR_STATIC_SEND_SERVER_F, 0));
        }
        if (jsonobject.has(PREF_OUR_STATISTICS_USE_FULL_OR_SAMPLE)) {
            editor.putString(PREF_OUR_STATISTICS_USE_FULL_OR_SAMPLE,
                    jsonobject.optString(PREF_OUR_STATISTICS_USE_FULL_OR_SAMPLE, "sample"));
        }

        if (jsonobject.has(PREF_AD_MIX)) {
            editor.putString(PREF_AD_MIX, jsonobject.optString(PREF_AD_MIX));
        }
        if (jsonobject.has(PREF_DRAWER_AD_NOT_SHOW_INTERVAL_NUM)) {
            editor.putInt(PREF_DRAWER_AD_NOT_SHOW_INTERVAL_NUM, jsonobject.optInt(PREF_DRAWER_AD_NOT_SHOW_INTERVAL_NUM, 10));
        }

        // A present but non-numeric value ends up as the 30-minute default, since optDouble falls
        // back to 30.
        if (jsonobject.has(PREF_IAB_POP_INTERVAL_MIN)) {
            float mins = 30f;
            try {
                mins = (float) jsonobject.optDouble(PREF_IAB_POP_INTERVAL_MIN, 30d);
            } catch (Exception e) {
            }
            editor.putFloat(PREF_IAB_POP_INTERVAL_MIN, mins);
        }
        // Nothing is written if no listed key is present, because the commit then carries no
        // changes.
        editor.commit();
    }

    /**
     * Fills mCommonUrl and mCfgUrl from the "cloud_cfg_common" and "cloud_cfg_product" fields
     * returned by the lookup servers. It asks the next server only while either URL is still
     * empty. A failed request keeps whatever the previous server returned, so a partial answer
     * from the first server can survive a failed second one.
     */
    public void reqServiceCfgUrl() {
        String result = "";
        final Bundle urlPara = new Bundle();
        // The lookup request carries the static values set by setCommonProduct; both are empty
        // strings if it was never called.
        urlPara.putString("series", CFG_COMMON);
        urlPara.putString("product", CFG_PRODUCT);

        try {
            // Only IOException and JSONException are caught. A missing field yields an empty
            // string from optString, so the checks below treat it as not found.
            result = HttpUtils.request(SERVICE_CFG_URL1, urlPara);
            JSONObject jsonobject = new JSONObject(result);
            mCommonUrl = jsonobject.optString("cloud_cfg_common");
            mCfgUrl = jsonobject.optString("cloud_cfg_product");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(mCommonUrl) || TextUtils.isEmpty(mCfgUrl)) {
            try {
                result = HttpUtils.request(SERVICE_CFG_URL2, urlPara);
                JSONObject jsonobject = new JSONObject(result);
                mCommonUrl = jsonobject.optString("cloud_cfg_common");
                mCfgUrl = jsonobject.optString("cloud_cfg_product");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Both URLs came from the first server, so the other servers are not contacted.
            return;
        }

        // The third server is asked only if the second still left either URL empty.
        if (TextUtils.isEmpty(mCommonUrl) || TextUtils.isEmpty(mCfgUrl)) {
            try {
                result = HttpUtils.request(SERVICE_CFG_URL3, urlPara);
                JSONObject jsonobject = new JSONObject(result);
                mCommonUrl = jsonobject.optString("cloud_cfg_common");
                mCfgUrl = jsonobject.optString("cloud_cfg_product");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, so the value is shared by every instance of this service and must be set before
     * startService for the run to do any work.
     */
    public static void setControlVersionUrl(String url) {
        CHARGING_CONTROL_URL = url;
    }

    /**
     * Static common config URL. When it is empty the common step is skipped, even if the lookup
     * servers could supply one.
     */
    public static void setControlCommonUrl(String url) {
        SERVICE_CONTROL_URL = url;
    }

    /**
     * IntentService needs a name for its worker thread, and TAG provides it.
     */
    public AdVersionService() {
        super(TAG);
    }

    /**
     * Records the time of the last product config fetch. isLoadVersionData compares it with the
     * 12-hour limit.
     */
    public void saveChargingTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SHARED_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(PREF_CACHE_TIME, System.currentTimeMillis()).commit();
    }

}
