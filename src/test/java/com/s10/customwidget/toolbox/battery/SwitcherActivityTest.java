/*
 * Checks the switcher rows against system settings: start writes five Settings.System values and
 * builds a fresh activity, layout runs pending looper work and lays the list out, status reads
 * which drawable a row's icon came from, and tap clicks a row and lays out again. Tests cover
 * displayed states, the values each tap writes, a mobile data row and the write settings dialog.
 */
package com.s10.customwidget.toolbox.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.s10launcher.galaxy.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SwitcherActivityTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private SwitcherActivity activity;
    private ListView list;

    /**
     * Each call builds a new activity, so a test can restart with other settings; the fields then
     * point at the newest one.
     */
    private void start(int brightnessMode, int brightness, int timeout, int rotation, int haptic) {
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, rotation);
        Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, haptic);
        activity = Robolectric.buildActivity(SwitcherActivity.class).setup().get();
        list = activity.findViewById(R.id.switcher_list);
        layout();
    }

    private void layout() {
        // Work posted while building or clicking runs first so the rows reflect it.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    private int status(int row) {
        ImageView icon = list.getChildAt(row).findViewById(R.id.switcher_status_icon);
        // Icons are compared by the resource id they were created from, which is how the tests
        // tell on from off.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private void tap(int row) {
        // Layout fits all eleven rows in 2000 pixels, so child index equals adapter position.
        list.performItemClick(list.getChildAt(row), row, 0);
        // Laying out again rebinds the rows, so status sees the icon after the click.
        layout();
    }

    private int setting(String name) {
        // Integer.MIN_VALUE marks a missing setting, so an unwritten value fails the equality
        // checks.
        return Settings.System.getInt(resolver, name, Integer.MIN_VALUE);
    }

    @Test
    public void rowsFollowTheSystemSettings() {
        start(0, 200, 45000, 1, 0);
        // Rows 3, 4, 6 and 9 show brightness, timeout, rotation and haptic feedback: manual mode
        // at 200 is high, 45000 ms shows the 1m icon, rotation 1 is on, haptic 0 off.
        assertEquals(11, list.getChildCount());
        assertEquals(R.drawable.green_switch_brightness_high, status(3));
        assertEquals(R.drawable.green_switch_screentimeout_1m, status(4));
        assertEquals(R.drawable.battery_switch_on, status(6));
        assertEquals(R.drawable.battery_switch_off, status(9));

        // The second start flips each input: auto mode, timeout -1, rotation off, haptic on.
        start(1, 200, -1, 0, 1);
        assertEquals(R.drawable.green_switch_brightness_auto, status(3));
        assertEquals(R.drawable.green_switch_screentimeout_infinity, status(4));
        assertEquals(R.drawable.battery_switch_off, status(6));
        assertEquals(R.drawable.battery_switch_on, status(9));
    }

    @Test
    public void gpsRowStartsAsTheProviderIs() {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Row 7 takes its start state from the GPS provider as the location service reports it.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start(0, 200, 45000, 1, 0);
        assertEquals(R.drawable.battery_switch_on, status(7));

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start(0, 200, 45000, 1, 0);
        assertEquals(R.drawable.battery_switch_off, status(7));
    }

    @Test
    public void tapsWriteTheSettingsAndWrapAround() {
        start(0, 100, 300000, 1, 1);
        // Brightness cycles from manual 100 to 192, then to auto mode, then back to manual at 64
        // with the low icon.
        tap(3);
        assertEquals(192, setting(Settings.System.SCREEN_BRIGHTNESS));
        tap(3);
        assertEquals(1, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        tap(3);
        assertEquals(0, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(64, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(R.drawable.green_switch_brightness_low, status(3));

        // The timeout steps from 300000 to 600000, then to -1, then wraps to 10000.
        tap(4);
        assertEquals(600000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        tap(4);
        assertEquals(-1, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        tap(4);
        assertEquals(10000, setting(Settings.System.SCREEN_OFF_TIMEOUT));

        // Rotation and haptic rows toggle their 0 or 1 setting on each tap.
        tap(6);
        assertEquals(0, setting(Settings.System.ACCELEROMETER_ROTATION));
        tap(6);
        assertEquals(1, setting(Settings.System.ACCELEROMETER_ROTATION));
        tap(9);
        assertEquals(0, setting(Settings.System.HAPTIC_FEEDBACK_ENABLED));
        assertEquals(R.drawable.battery_switch_off, status(9));
    }

    @Test
    public void mobileDataRowStaysOffWhenTheSetterFails() {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperatorName("Carrier");
        start(0, 100, 30000, 0, 0);
        tap(1);
        assertEquals(R.drawable.battery_switch_off, status(1));
    }

    @Test
    public void asksForTheWriteSettingsRight() {
        // With the write settings op errored, the activity shows its request dialog on start.
        shadowOf((AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                        RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ERRORED);
        start(0, 100, 30000, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button must open the write settings screen for this package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());

        // The op is still errored, so the new activity shows the dialog again; its negative button
        // finishes the activity.
        start(0, 100, 30000, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
