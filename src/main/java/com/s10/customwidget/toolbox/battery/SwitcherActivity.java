/*
 * Shows eleven device-setting rows in a list and lets a tap change each setting: wifi, mobile
 * data, ringer mode, brightness, screen timeout, auto sync, rotation, GPS, Bluetooth, haptic
 * feedback and hotspot. onCreate fills mSwitchers in a fixed order, reads each current setting
 * into its row, binds ListAdapter, and then registers broadcast receivers and content observers.
 * Taps write the setting and update the row at once. Outside changes come back through the
 * receivers and observers, which re-read state into the shared rows and redraw, either directly or
 * by posting message 1 to SwitcherHandler. onDestroy unregisters what onCreate registered.
 */
package com.s10.customwidget.toolbox.battery;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.s10.launcher.LauncherFlags;
import com.s10.launcher.StatusBarHelper;
import com.s10.launcher.util.SwitchUtils;
import com.s10launcher.galaxy.launcher.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class SwitcherActivity extends Activity {

    /**
     * Registered on both the brightness value URI and the brightness mode URI, so a change to
     * either recomputes row 3's level. It is built with a Handler, so its callbacks run on that
     * Handler's thread and can touch the adapter directly.
     */
    class MoonObserver extends ContentObserver {
        MoonObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The context argument is not used for the read; getBrightness queries through the
            // activity's own resolver.
            SwitcherActivity.this.getBrightness(getApplicationContext());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Registered for CONNECTIVITY_ACTION. Row 0 follows whether the wifi network is connected or
     * connecting, not whether the radio is switched on. For example, wifi that is on but not yet
     * associated shows as off.
     */
    class WifiAndDataReceiver extends BroadcastReceiver {
        WifiAndDataReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                try {
                    // Any failure, such as wifi info being null, is swallowed, and the rows keep
                    // their previous values.
                    ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    mSwitchers.get(0).isOpen = wifiNetInfo.isConnectedOrConnecting();
                    // Row 1 is re-read here as well, because the same connectivity broadcast
                    // covers mobile data changes.
                    isConnectMobile();
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Copies the AudioManager ringer mode straight into ringtoneState. That value later serves
     * both as an argument to setRingerMode and as an index into ringerImageId, so the three images
     * must stay in ringer-mode order: silent 0, vibrate 1, normal 2.
     */
    class RingerReceiver extends BroadcastReceiver {
        RingerReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(AUDIO_SERVICE);
            int ringerStatue = audioManager.getRingerMode();
            ((SpecialSwitcherInfo) mSwitchers.get(2)).ringtoneState = ringerStatue;
            // The redraw goes through SwitcherHandler message 1, so mHandler must already exist
            // when this broadcast arrives.
            sendMessageToUpdate();
        }
    }

    /**
     * Acts only on the turning-on and turning-off transitions, and only when the row disagrees
     * with them, so repeated broadcasts cause no redraw. The final STATE_ON and STATE_OFF values
     * leave the row as it is.
     */
    class BlueToothReceiver extends BroadcastReceiver {
        BlueToothReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // An intent without extras throws here, and the catch below drops it.
                int blueToothState = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
                if (blueToothState == BluetoothAdapter.STATE_TURNING_ON && !mSwitchers.get(8).isOpen) {
                    mSwitchers.get(8).isOpen = true;
                    mAdapter.notifyDataSetChanged();
                } else if (blueToothState == BluetoothAdapter.STATE_TURNING_OFF
                        && mSwitchers.get(8).isOpen) {
                    mSwitchers.get(8).isOpen = false;
                    mAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }
    }

    class AutoSyncReceiver extends BroadcastReceiver {
        AutoSyncReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the sync status action changes row 5; any other action is ignored.
            if (intent.getAction().equals(SYNC_CONN_STATUS_CHANGED)) {
                isSyncStatus();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    class AutoRotateObserver extends ContentObserver {
        AutoRotateObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Row 6 is refreshed from ACCELEROMETER_ROTATION, and a missing value reads as 0,
            // which means off.
            isAutoRotateSetting(getApplicationContext());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Watches the secure LOCATION_PROVIDERS_ALLOWED key and has no Handler. Row 7 reflects only
     * the GPS provider, so a device with only network location enabled shows off.
     */
    class GpsObserver extends ContentObserver {
        GpsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean absolutely) {
            super.onChange(absolutely);
            boolean openStatus = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            mSwitchers.get(7).isOpen = openStatus;
            sendMessageToUpdate();
        }
    }

    class FeedbackObserver extends ContentObserver {
        FeedbackObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean absolutely) {
            super.onChange(absolutely);
            // Re-reads HAPTIC_FEEDBACK_ENABLED into row 9 before the redraw message is posted.
            SwitcherActivity.this.isOpenFeedBack();
            SwitcherActivity.this.sendMessageToUpdate();
        }
    }

    class ScreenOffObserver extends ContentObserver {
        ScreenOffObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean absolutely) {
            super.onChange(absolutely);
            // Re-buckets the timeout into row 4's image index; the raw milliseconds it returns are
            // not used here.
            SwitcherActivity.this.getScreenOffTime();
            SwitcherActivity.this.sendMessageToUpdate();
        }
    }

    /**
     * Rows 2, 3 and 4 keep a cycled level index instead of using isOpen: ringtoneState indexes
     * ringerImageId, brightness indexes moonImageId and screenOffTime indexes screenSleepImageId.
     * The defaults hold until a read replaces them. brightness and screenOffTime are read in
     * onCreate; ringtoneState is set when RingerReceiver fires.
     */
    class SpecialSwitcherInfo extends SwitcherInfo {
        int brightness = 2;
        int ringtoneState = 2;
        int screenOffTime = 1;

        public SpecialSwitcherInfo(Drawable icon, String name, boolean isOpen) {
            super(icon, name, isOpen);
        }
    }

    /**
     * isOpen is the on or off state that bindView shows for every row except 2, 3 and 4.
     */
    class SwitcherInfo {

        Drawable icon;
        String name;
        boolean isOpen;

        public SwitcherInfo(Drawable icon, String name, boolean isOpen) {
            this.icon = icon;
            this.name = name;
            this.isOpen = isOpen;
        }
    }

    /**
     * Sentinel stored last in moonChangeProgress. setBrightness treats it as "switch to automatic"
     * rather than as a level.
     */
    public static final int BRIGHTNESS_AUTO = -1;
    /**
     * BRIGHTNESS_LOW, BRIGHTNESS_MIDDLE and BRIGHTNESS_HIGH are on the 0..255 scale that
     * setBrightness divides by 255.
     */
    private static final int BRIGHTNESS_HIGH = 192;
    private static final int BRIGHTNESS_LIMITS = 32;
    private static final int BRIGHTNESS_LOW = 64;
    private static final int BRIGHTNESS_MIDDLE = 128;
    /**
     * Timeout constants are in milliseconds and line up with the six screenSleepImageId entries;
     * SCREEN_OFF_INFINITE is the value written for the last entry.
     */
    private static final int SCREEN_OFF_10M = 600000;
    private static final int SCREEN_OFF_10S = 10000;
    private static final int SCREEN_OFF_1M = 60000;
    private static final int SCREEN_OFF_30S = 30000;
    private static final int SCREEN_OFF_5M = 300000;
    private static final int SCREEN_OFF_INFINITE = -1;
    private static final String SYNC_CONN_STATUS_CHANGED = "com.android.sync.SYNC_CONN_STATUS_CHANGED";
    private ListAdapter mAdapter;
    private SwitcherHandler mHandler;
    private LocationManager mLocationManager;
    private ListView mSwitcherListView;
    private WifiManager mWifiManager;

    /**
     * Indexed by SpecialSwitcherInfo.brightness, range 0..3, with the automatic image last so that
     * level 3 means auto.
     */
    private int[] moonImageId = new int[]{R.drawable.green_switch_brightness_low,
            R.drawable.green_switch_brightness_middle, R.drawable.green_switch_brightness_high,
            R.drawable.green_switch_brightness_auto};

    /**
     * Parallel to moonImageId: entry i is the value written when the row moves to level i. For
     * example, index 2 writes 192 and shows the high image.
     */
    private int[] moonChangeProgress = new int[]{BRIGHTNESS_LOW, BRIGHTNESS_MIDDLE, BRIGHTNESS_HIGH, BRIGHTNESS_AUTO};

    private int[] ringerImageId = new int[]{R.drawable.green_switch_ringer_off_vibrate_off,
            R.drawable.green_switch_ringer_off_vibrate_on, R.drawable.green_switch_ringer_on_vibrate_off};

    /**
     * Indexed by screenOffTime, range 0..5, in the same order as the buckets in getScreenOffTime
     * and the positions in setScreenOffTime.
     */
    private int[] screenSleepImageId = new int[]{R.drawable.green_switch_screentimeout_10s,
            R.drawable.green_switch_screentimeout_30s, R.drawable.green_switch_screentimeout_1m,
            R.drawable.green_switch_screentimeout_5m, R.drawable.green_switch_screentimeout_10m,
            R.drawable.green_switch_screentimeout_infinity};

    private ArrayList<SwitcherInfo> mSwitchers = new ArrayList<SwitcherInfo>();

    private BroadcastReceiver wifiAndDataObserver = new WifiAndDataReceiver();

    private BroadcastReceiver ringerStatue = new RingerReceiver();

    /**
     * A Handler created here binds to the thread that builds the activity, so this observer's
     * callbacks run on that thread.
     */
    private ContentObserver moonObserver = new MoonObserver(new Handler());

    private BroadcastReceiver blueToothBR = new BlueToothReceiver();

    private ContentObserver autoRotateObserver = new AutoRotateObserver(new Handler());

    private BroadcastReceiver autoSyncBR = new AutoSyncReceiver();

    /**
     * gpsObserver, screenOffObserver and feedbackObserver have no Handler. They do not touch the
     * adapter themselves and redraw by posting message 1.
     */
    private ContentObserver gpsObserver = new GpsObserver(null);

    private ContentObserver screenOffObserver = new ScreenOffObserver(null);

    private ContentObserver feedbackObserver = new FeedbackObserver(null);

    /**
     * Maps SCREEN_OFF_TIMEOUT into six buckets, each bounded by the next constant. For example,
     * 45000 is above 30000 and at most 60000, so the index is 2, the one-minute image. Negative
     * values, including -1, and values above ten minutes fall into bucket 5. If the read throws,
     * the index stays unchanged and 0 is returned.
     */
    private int getScreenOffTime() {
        int time = 0;
        // The cast needs row 4 to be a SpecialSwitcherInfo, and it must run after onCreate has
        // added the rows.
        SpecialSwitcherInfo info = (SpecialSwitcherInfo) mSwitchers.get(4);
        try {
            time = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            if (time >= 0 && time <= SCREEN_OFF_10S) {
                info.screenOffTime = 0;
            } else if (time > SCREEN_OFF_10S && time <= SCREEN_OFF_30S) {
                info.screenOffTime = 1;
            } else if (time > SCREEN_OFF_30S && time <= SCREEN_OFF_1M) {
                info.screenOffTime = 2;
            } else if (time > SCREEN_OFF_1M && time <= SCREEN_OFF_5M) {
                info.screenOffTime = 3;
            } else if (time > SCREEN_OFF_5M && time <= SCREEN_OFF_10M) {
                info.screenOffTime = 4;
            } else {
                info.screenOffTime = 5;
            }
        } catch (Exception e) {
        }
        return time;
    }

    private void isOpenFeedBack() {
        int hapticFB = 0;
        try {
            hapticFB = Settings.System.getInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED);
        } catch (Exception e) {

        }
        // Only an explicit 1 counts as on; a missing setting leaves hapticFB at 0, which shows
        // off.
        if (hapticFB == 1) {
            mSwitchers.get(9).isOpen = true;
        } else {
            mSwitchers.get(9).isOpen = false;
        }
    }

    /**
     * Reads the hotspot state by calling getWifiApState through reflection and parsing the string
     * form of the result. Only state 13 marks row 10 as open; any other number closes it. If a
     * reflection exception is caught, the row keeps its previous value.
     */
    private void isOpenWiFiHotspot() {
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApState");
            int state = Integer.parseInt(method.invoke(mWifiManager).toString());
            if (state == 13) {
                mSwitchers.get(10).isOpen = true;
            } else {
                mSwitchers.get(10).isOpen = false;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e2) {
        } catch (IllegalArgumentException e2) {
        } catch (NoSuchMethodException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * In automatic mode only the mode is written, and the method returns before any brightness
     * value is stored. In manual mode the mode is written first, then the value, scaled on the
     * branded builds. For example, 128 becomes 128 / 255 * 1000, about 501.96, which truncates to
     * 501.
     */
    public static void saveBrightness(ContentResolver resolver, int brightness, boolean isAuto) {
        int tmpBrightness;
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        if (isAuto) {
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            return;
        }
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // these Xiaomi builds use a 0..1000 brightness scale
        if (TextUtils.equals("Xiaomi", Build.BRAND) && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            tmpBrightness = (int) ((((float) brightness) / 255.0f) * 1000.0f);
        } else {
            tmpBrightness = brightness;
        }
        try {
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, tmpBrightness);
        } catch (Exception e) {
            // If writing the scaled value failed, the unscaled 0..255 value is tried once. When no
            // scaling was done there is nothing else to try.
            if (brightness != tmpBrightness) {
                try {
                    Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
                } catch (Exception e2) {
                }
            }
        }
        // Notifying the brightness URI wakes MoonObserver, which is registered on it, so row 3 is
        // recomputed from what was actually stored.
        resolver.notifyChange(uri, null);
    }

    /**
     * Posts message 1 so that SwitcherHandler redraws the list on its own thread. mHandler is
     * assigned only near the end of onCreate, so this must not run before then.
     */
    private void sendMessageToUpdate() {
        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    private void setOpenFeedBack(boolean isOpen) {
        try {
            // A failed write is ignored. The redraw still happens, and FeedbackObserver re-reads
            // the real value if the setting did change.
            Settings.System.putInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, isOpen ? 1 : 0);
        } catch (Exception e) {
        }
        sendMessageToUpdate();
    }

    /**
     * Window brightness uses 0..1, so value / 255 is applied. For example, 128 gives about 0.50.
     * Only this window is affected, and only when SwitchUtils.skipWindowBrightness() is false.
     */
    public static void setScreenBrightness(int value, Context context) {
        if (!SwitchUtils.skipWindowBrightness()) {
            // The cast means context must be an Activity; passing another kind of Context throws
            // ClassCastException.
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.screenBrightness = value / 255.0f;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Turns a bucket index back into milliseconds. Positions 0..4 give 10s, 30s, 1m, 5m and 10m,
     * and any other position, including 5, writes -1. For example, position 3 writes 300000.
     * ScreenOffObserver then re-reads the stored value into row 4.
     */
    private void setScreenOffTime(int position) {
        long time = SCREEN_OFF_INFINITE;
        if (position == 0) {
            time = SCREEN_OFF_10S;
        } else if (position == 1) {
            time = SCREEN_OFF_30S;
        } else if (position == 2) {
            time = SCREEN_OFF_1M;
        } else if (position == 3) {
            time = SCREEN_OFF_5M;
        } else if (position == 4) {
            time = SCREEN_OFF_10M;
        }
        try {
            Settings.System.putLong(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSyncStatus(boolean autoSync) {
        // Changes the global master auto-sync flag. Row 5 is already flipped by the caller, and
        // AutoSyncReceiver re-reads it when the status broadcast arrives.
        ContentResolver.setMasterSyncAutomatically(autoSync);
    }

    /**
     * Returns the result reported by the reflected call. It returns false whenever that call is
     * not made, including when the tethering settings screen is opened instead. Callers treat
     * false as "state not changed". When enabling, wifi is switched off first through SwitchUtils.setWifiEnabled.
     */
    private boolean setWifiHotspot(boolean isOpen) {
        try {
            if (isOpen) {
                // Wifi is switched off before any branch below runs, even when the result is that
                // nothing is changed or only the settings screen is opened.
                SwitchUtils.setWifiEnabled(this, false);
            }
            // There are three paths. From Oreo on, the tethering settings screen is opened. From
            // Nougat MR1 up to Oreo, false is returned with nothing changed. On older releases
            // setWifiApEnabled is called through reflection.
            if (!LauncherFlags.ATLEAST_OREO) {
                if (!LauncherFlags.ATLEAST_NOUGAT_MR1) {
                    Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", new Class[]{WifiConfiguration.class, Boolean.TYPE});
                    // A null configuration is passed, so the hotspot is started with whatever
                    // configuration the system already holds.
                    Object invoke = method.invoke(mWifiManager, new Object[]{null, Boolean.valueOf(isOpen)});
                    if (invoke != null) {
                        // The reflected result is read through its string form, so only a result
                        // that prints as "true" counts as success.
                        return Boolean.valueOf(invoke.toString()).booleanValue();
                    }
                    return false;
                }
                return false;
            }
            // This action only opens the tethering settings screen; the method then falls through
            // to return false.
            Intent intent = new Intent("com.android.settings.WIFI_TETHER_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e5) {
                e5.printStackTrace();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        } catch (InvocationTargetException e3) {
            e3.printStackTrace();
        } catch (NoSuchMethodException e4) {
            e4.printStackTrace();
        }
        return false;
    }

    /**
     * In automatic mode brightness stays -1, and a failed read also leaves it at -1; both cases
     * show the auto image, level 3. A failed mode read leaves 0, which is the manual mode
     * constant, so the value is then read.
     */
    public void getBrightness(Context context) {
        int brightnessMode = 0;
        try {
            brightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        int brightness = -1;
        if (brightnessMode != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            try {
                brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e2) {
                e2.printStackTrace();
            }
        }
        // Reverses the scaling in saveBrightness under the same brand and SDK test, and skips the
        // unknown value -1. For example, 501 becomes 501 / 1000 * 255, about 127.76, which
        // truncates to 127.
        if (!(brightness == -1 || !TextUtils.equals("Xiaomi", Build.BRAND) || Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)) {
            brightness = (int) ((((float) brightness) / 1000.0f) * 255.0f);
        }
        SpecialSwitcherInfo info = (SpecialSwitcherInfo) mSwitchers.get(3);
        // map the current value to the nearest of the low / middle / high levels
        if (brightness < 0) {
            info.brightness = 3;
        } else if (brightness <= 96) {
            info.brightness = 0;
        } else if (brightness <= 160) {
            info.brightness = 1;
        } else {
            info.brightness = 2;
        }
    }

    public void isAutoRotateSetting(Context context) {
        // A missing setting defaults to 0, which means off.
        if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            mSwitchers.get(6).isOpen = true;
        } else {
            mSwitchers.get(6).isOpen = false;
        }
    }

    public void isConnectMobile() {
        // Only runs when a network operator name is present; otherwise row 1 keeps its current
        // value, which starts as false.
        if (!TextUtils.isEmpty(((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getNetworkOperatorName())) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            try {
                // getMobileDataEnabled is called through reflection, and its result is read
                // through its string form. A null result means off; an exception leaves the row
                // unchanged.
                Object invoke = cm.getClass().getMethod("getMobileDataEnabled").invoke(cm);
                if (invoke != null) {
                    mSwitchers.get(1).isOpen = Boolean.valueOf(invoke.toString())
                            .booleanValue();
                } else {
                    mSwitchers.get(1).isOpen = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void isOpenBlueTooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // On a device with no Bluetooth adapter, row 8 stays at its initial false.
        if (mBluetoothAdapter != null) {
            mSwitchers.get(8).isOpen = mBluetoothAdapter.isEnabled();
        }
    }

    public void isSyncStatus() {
        mSwitchers.get(5).isOpen = ContentResolver.getMasterSyncAutomatically();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.battery_swither));
        }
        // On KitKat the status bar is tinted through the helper; from Lollipop on, the window sets
        // the color itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            StatusBarHelper.setStatusBarColor(this, R.color.title_color);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The translucent flag is cleared and the bar-background flag is added so that
            // setStatusBarColor takes effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.title_color));
        }
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // The order of these adds fixes every row index used elsewhere: 0 wifi, 1 mobile data, 2
        // ringer, 3 brightness, 4 screen timeout, 5 sync, 6 rotation, 7 GPS, 8 Bluetooth, 9 haptic
        // feedback, 10 hotspot. Rows 2 to 4 must stay SpecialSwitcherInfo because of the casts.
        mSwitchers.add(new SwitcherInfo(getResources().getDrawable(R.drawable.switch_wifi_off),
                getString(R.string.switcher_wifi), false));
        mSwitchers.add(new SwitcherInfo(getResources().getDrawable(R.drawable.switch_network_off),
                getString(R.string.switcher_mobile_data), false));
        mSwitchers.add(new SpecialSwitcherInfo(getResources().getDrawable(R.drawable.switch_ringtone),
                getString(R.string.switcher_ring_mode), true));
        mSwitchers.add(new SpecialSwitcherInfo(getResources().getDrawable(R.drawable.switch_brightness),
                getString(R.string.switcher_brightness), true));
        mSwitchers.add(new SpecialSwitcherInfo(getResources().getDrawable(R.drawable.switch_sleep_time),
                getString(R.string.switcher_screen_sleep), true));
        mSwitchers.add(new SwitcherInfo(getResources().getDrawable(R.drawable.switch_sync_off),
                getString(R.string.switcher_auto_sync), false));
        mSwitchers.add(new SwitcherInfo(getResources().getDrawable(R.drawable.switch_auto_rotate_off),
                getString(R.string.switcher_screen_rotate), false));
        mSwitchers.add(new SwitcherInfo(getResources().getDrawable(R.drawable.switch_gps_off),
                getString(R.string.switcher_gps_mode), false));
        mSwitchers.add(new SwitcherInfo(getResources().getDrawable(R.drawable.switch_bluetooth_off),
                getString(R.string.switcher_bluetooth), false));
        mSwitchers.add(new SwitcherInfo(getResources().getDrawable(R.drawable.switch_feedback),
                getString(R.string.switcher_feedback), false));
        mSwitchers.add(new SwitcherInfo(getResources().getDrawable(R.drawable.switch_wifiap),
                getString(R.string.switcher_wifiap), false));
        setContentView(R.layout.battery_switcher);
        mSwitcherListView = (ListView) findViewById(R.id.switcher_list);
        // These initial reads run after the rows exist and before mAdapter is set, so they only
        // fill row fields and need no redraw.
        isConnectMobile();
        getBrightness(getApplicationContext());
        isOpenBlueTooth();
        isAutoRotateSetting(this);
        mSwitchers.get(7).isOpen = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isSyncStatus();
        isOpenFeedBack();
        isOpenWiFiHotspot();
        getScreenOffTime();
        mAdapter = new ListAdapter();
        mSwitcherListView.setAdapter(mAdapter);
        mSwitcherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SwitcherInfo info = mSwitchers.get(position);
                boolean isOpen = info.isOpen;
                String currentSIMOperatorName;
                switch (position) {
                    case 0:
                        isOpen = !info.isOpen;
                        try {
                            // Enabling wifi first asks for the hotspot to be turned off, and row
                            // 10 is cleared only if that call reports success. From Oreo on, this
                            // opens the tethering settings screen as well.
                            if (isOpen && setWifiHotspot(!isOpen)) {
                                mSwitchers.get(10).isOpen = false;
                            }
                            // Row 0 is flipped at once. WifiAndDataReceiver later overwrites it
                            // with the connected-or-connecting state.
                            SwitchUtils.setWifiEnabled(SwitcherActivity.this, isOpen);
                        } catch (Exception ex) {
                        }
                        break;
                    case 1:
                        isOpen = !info.isOpen;
                        TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        currentSIMOperatorName = telMgr.getNetworkOperatorName();
                        // The reflective setter is tried only when an operator name is present.
                        if (currentSIMOperatorName != null && currentSIMOperatorName.length() != 0) {
                            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                            try {
                                cm.getClass().getMethod("setMobileDataEnabled", new Class[]{Boolean.TYPE})
                                        .invoke(cm, new Object[]{Boolean.valueOf(isOpen)});
                                // On success, break skips the restore below, so the flipped value
                                // is kept.
                                break;
                            } catch (Exception ex2) {
                                ex2.printStackTrace();
                            }
                        }
                        // Reached when the setter was not called or failed: the row keeps its state.
                        isOpen = info.isOpen;
                        break;
                    case 2:
                        AudioManager mAudioManger;
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        // On Nougat and later without notification policy access, the access
                        // settings screen opens and the method returns before any state change or
                        // redraw.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mNotificationManager != null
                                && !mNotificationManager.isNotificationPolicyAccessGranted()) {
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            startActivity(intent);
                            Toast.makeText(SwitcherActivity.this, R.string.sound_permission_req,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        mAudioManger = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                        if (mAudioManger != null) {
                            SpecialSwitcherInfo ringerSwitch = (SpecialSwitcherInfo) info;
                            // Cycles through 0, 1 and 2, and the same number is passed as the
                            // ringer mode and used as the image index. For example, normal (2)
                            // becomes silent (0).
                            ringerSwitch.ringtoneState = (ringerSwitch.ringtoneState + 1) % 3;
                            mAudioManger.setRingerMode(ringerSwitch.ringtoneState);
                            break;
                        }
                        break;
                    case 3:
                        // The level index advances and the value for the new level is written. For
                        // example, from middle (1), statueNo is 1, so moonChangeProgress[2] = 192
                        // is applied and the row shows level 2, high. From auto (3), statueNo
                        // resets to -1, so 64 is applied and (3 + 1) % 4 gives level 0, which
                        // matches.
                        SpecialSwitcherInfo brightnessStatue = (SpecialSwitcherInfo) info;
                        int statueNo = brightnessStatue.brightness;
                        brightnessStatue.brightness = (brightnessStatue.brightness + 1) % 4;
                        // after the last level start again from the first one
                        if (statueNo >= moonImageId.length - 1) {
                            statueNo = -1;
                        }
                        setBrightness(moonChangeProgress[statueNo + 1], getApplicationContext());
                        break;
                    case 4:
                        SpecialSwitcherInfo timeSwitch = (SpecialSwitcherInfo) info;
                        // Cycles through the six buckets. For example, 30s (1) moves to 1m (2),
                        // and infinity (5) wraps to 10s (0).
                        timeSwitch.screenOffTime = (timeSwitch.screenOffTime + 1) % 6;
                        setScreenOffTime(timeSwitch.screenOffTime);
                        break;
                    case 5:
                        isOpen = !info.isOpen;
                        setSyncStatus(isOpen);
                        break;
                    case 6:
                        // The new value comes from the stored setting rather than from the row. If
                        // the two differ, AutoRotateObserver corrects the row after the write.
                        int mode = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
                                mode == 1 ? 0 : 1);
                        isOpen = !info.isOpen;
                        break;
                    case 7:
                        // GPS is not toggled here. Location settings are opened, falling back to
                        // the general settings screen, and row 7 keeps its value until GpsObserver
                        // fires.
                        Intent intent2 = new Intent();
                        intent2.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent2);
                        } catch (ActivityNotFoundException ex3) {
                            intent2.setAction(Settings.ACTION_SETTINGS);
                            try {
                                startActivity(intent2);
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case 8:
                        isOpen = !info.isOpen;
                        // enable and disable are asynchronous. The row is flipped at once and
                        // BlueToothReceiver follows the transition. Without an adapter the method
                        // returns with no change and no redraw.
                        BluetoothAdapter bluetoothAdapterDevice = BluetoothAdapter.getDefaultAdapter();
                        if (bluetoothAdapterDevice != null) {
                            if (isOpen) {
                                bluetoothAdapterDevice.enable();
                                break;
                            } else {
                                bluetoothAdapterDevice.disable();
                                break;
                            }
                        } else {
                            return;
                        }
                    case 9:
                        isOpen = !info.isOpen;
                        setOpenFeedBack(isOpen);
                        break;
                    case 10:
                        isOpen = !info.isOpen;
                        // If setWifiHotspot returns false, as it always does when only the
                        // settings screen is opened, the flip is undone. The row turns on only
                        // when the reflective call reported success.
                        if (!setWifiHotspot(isOpen)) {
                            isOpen = !isOpen;
                            break;
                        }
                        break;
                }
                // The single write-back point for isOpen, followed by the redraw.
                info.isOpen = isOpen;
                mAdapter.notifyDataSetChanged();
            }
        });
        // Registrations come after mAdapter is set, because several callbacks call
        // notifyDataSetChanged on it directly. Callbacks that post message 1 also need mHandler,
        // which is assigned just below.
        registerReceiver(wifiAndDataObserver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(ringerStatue, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
        // moonObserver is registered on two URIs, the brightness value and the brightness mode, so
        // both changes reach the same refresh.
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true,
                moonObserver);
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), true,
                moonObserver);
        registerReceiver(blueToothBR, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registerReceiver(autoSyncBR, new IntentFilter(SYNC_CONN_STATUS_CHANGED));
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
                autoRotateObserver);
        // This key lives in the Secure namespace, unlike the other observed System keys.
        getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, gpsObserver);
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.HAPTIC_FEEDBACK_ENABLED), false, feedbackObserver);
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT), true, screenOffObserver);
        mHandler = new SwitcherHandler();
        // super.onCreate runs last, after all setup in this method.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Each receiver and observer registered in onCreate is unregistered once here, and most
        // fields are then cleared.
        if (wifiAndDataObserver != null) {
            unregisterReceiver(wifiAndDataObserver);
        }
        wifiAndDataObserver = null;
        if (ringerStatue != null) {
            unregisterReceiver(ringerStatue);
        }
        if (moonObserver != null) {
            getContentResolver().unregisterContentObserver(moonObserver);
            moonObserver = null;
        }
        if (blueToothBR != null) {
            unregisterReceiver(blueToothBR);
        }
        blueToothBR = null;
        if (autoSyncBR != null) {
            unregisterReceiver(autoSyncBR);
            autoSyncBR = null;
        }
        if (autoRotateObserver != null) {
            getContentResolver().unregisterContentObserver(autoRotateObserver);
            autoRotateObserver = null;
        }
        if (gpsObserver != null) {
            getContentResolver().unregisterContentObserver(gpsObserver);
            gpsObserver = null;
        }
        if (feedbackObserver != null) {
            getContentResolver().unregisterContentObserver(feedbackObserver);
            feedbackObserver = null;
        }
        if (screenOffObserver != null) {
            getContentResolver().unregisterContentObserver(screenOffObserver);
            screenOffObserver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's home button closes the screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The MobclickAgent pause and resume calls are made as a pair in onPause and onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Most toggles write Settings.System. From Marshmallow on, every resume without write
        // permission shows this dialog, so returning from the permission screen checks again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                    this, R.style.LibTheme_MD_Dialog);
            builder.setTitle(R.string.notice).setMessage(R.string.request_write_setting_permission)
                    .setPositiveButton(R.string.go_to_set, (dialog, which) -> {
                        final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI opens the write-settings page for this app specifically.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (Exception ignored) {
                            //ignore
                        }
                    }).setNegativeButton(R.string.cancel, (dialog, which) -> finish());
            builder.show();
        }
    }

    /**
     * BRIGHTNESS_AUTO clears the window override and switches the system mode to auto. Errors
     * from persisting are dropped.
     */
    public void setBrightness(int brightness, Context context) {
        if (brightness != BRIGHTNESS_AUTO) {
            if (!SwitchUtils.skipWindowBrightness()) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // The 0..255 value is applied to this window. For example, 64 gives about 0.25.
                lp.screenBrightness = (float) (((double) brightness) / 255.0d);
                getWindow().setAttributes(lp);
            }
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // BRIGHTNESS_OVERRIDE_NONE hands this window back to the system brightness.
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getWindow().setAttributes(lp);
        }
        try {
            if (brightness != BRIGHTNESS_AUTO) {
                // context is used only for its resolver; saveBrightness then notifies the
                // brightness URI.
                saveBrightness(context.getContentResolver(), brightness, false);
                return;
            }
            saveBrightness(context.getContentResolver(), brightness, true);
        } catch (Exception ignored) {
            //ignore
        }
    }

    /**
     * Renders straight from mSwitchers, so any row change needs only notifyDataSetChanged. Item
     * ids are all 0.
     */
    class ListAdapter extends BaseAdapter {
        ListAdapter() {
        }

        @Override
        public int getCount() {
            return mSwitchers.size();
        }

        @Override
        public Object getItem(int position) {
            return mSwitchers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated without a parent and reused through convertView. bindView
                // resets every view in the row, so reuse cannot leave an old image behind.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.battery_switcher_list_item, null);
            }
            bindView(convertView, position);
            return convertView;
        }

        public void bindView(View v, int position) {
            SwitcherInfo info = mSwitchers.get(position);
            ImageView item_icon = (ImageView) v.findViewById(R.id.switcher_icon);
            TextView item_name = (TextView) v.findViewById(R.id.switcher_lable);
            ImageView item_statue = (ImageView) v.findViewById(R.id.switcher_status_icon);
            item_icon.setBackgroundDrawable(info.icon);
            item_name.setText(info.name);
            // Rows 2, 3 and 4 pick their image by level index, so ringtoneState must stay in 0..2,
            // brightness in 0..3 and screenOffTime in 0..5, or the array lookup throws. The other
            // rows show the on or off image from isOpen.
            if (position == 2) {
                item_statue.setImageDrawable(getResources().getDrawable(
                        ringerImageId[((SpecialSwitcherInfo) info).ringtoneState]));
            } else if (position == 3) {
                item_statue.setImageDrawable(getResources().getDrawable(
                        moonImageId[((SpecialSwitcherInfo) info).brightness]));
            } else if (position == 4) {
                item_statue.setImageDrawable(getResources().getDrawable(
                        screenSleepImageId[((SpecialSwitcherInfo) info).screenOffTime]));
            } else {
                item_statue.setImageDrawable(getResources().getDrawable(
                        info.isOpen ? R.drawable.battery_switch_on : R.drawable.battery_switch_off));
            }
        }
    }

    /**
     * Built with no Looper argument in onCreate, so it runs on the thread that created the
     * activity. It handles only what == 1, and it skips the redraw if mAdapter is not set yet.
     */
    class SwitcherHandler extends Handler {
        SwitcherHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
