/*
 * Shows a battery-saver screen with two circular bars, one for battery level and one for used
 * memory, plus tiles that open other tool screens. onCreate registers a battery-change receiver,
 * works out memory figures from /proc/meminfo and ActivityManager, and posts MemoryLoopRunnable.
 * The receiver's first broadcast starts LoopRunnable. Each runnable re-posts itself on its bar's
 * view, raising the bar one unit per run until it reaches its target. The receiver is unregistered
 * in onDestroy, and onClick routes taps by view id.
 */
package com.s10.customwidget.toolbox.battery;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.s10.launcher.StatusBarHelper;
import com.s10launcher.galaxy.launcher.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class BatterySaverActivity extends Activity implements View.OnClickListener {

    private CircularBar mBattery;
    /**
     * Holds 100 minus the battery level, so the battery animation's target is 100 -
     * mBatteryProgress, the level itself.
     */
    private int mBatteryProgress;
    /**
     * The battery animation's current step, counting up from 0 across runs of LoopRunnable.
     */
    private int mBatteryNumber = 0;
    private CircularBar mMemoryBar;
    private TextView mMemoryTextView;

    private RelativeLayout mHibernate;
    private RelativeLayout mSwither;
    private RelativeLayout mCpu;
    private RelativeLayout mAppManager;

    /**
     * True until the receiver's first broadcast, which starts the step animation; later broadcasts
     * set the level directly.
     */
    private boolean first = true;

    private BatteryBroadcastReceiver mBatteryR;

    /**
     * The memory animation's current step; MemoryLoopRunnable resets it to 0 once the target is
     * passed.
     */
    private int mMemoryBarNumber;
    private String mMemorySize;
    /**
     * Percentage of memory that is free, so the memory bar animates up to the used share, 100 -
     * mMemoryProgress.
     */
    private int mMemoryProgress;

    /**
     * Starts true so the first memory run steps 0 to -1 and straight back to 0 before counting up.
     */
    private boolean mMemoryMinus = true;
    private boolean mBatteryMinus;


    /**
     * Returns total memory in kB, parsed from the first line of /proc/meminfo, the MemTotal line.
     */
    public static long getmem_TOLAL() {
        long mTotal;
        // /proc/meminfo
        String path = "/proc/meminfo";
        String content = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(path), 8);
            String line = br.readLine();
            if (line != null) {
                content = line;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // beginIndex
        int begin = content.indexOf(':');
        // endIndex
        int end = content.indexOf('k');
        // MemTotal
        content = content.substring(begin + 1, end).trim();
        // The text between ':' and the first 'k' is trimmed and parsed, so "MemTotal:  4000000 kB"
        // yields 4000000.
        mTotal = Integer.parseInt(content);
        return mTotal;
    }

    public static long getmem_UNUSED(Context mContext) {
        long MEM_UNUSED;
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // availMem is in bytes; dividing by 1024 gives kB, the same unit as getmem_TOLAL, so the
        // two can be subtracted and divided.
        MEM_UNUSED = info.availMem / 1024;
        return MEM_UNUSED;

    }

    public static void startBatterySaverActivity(Context context) {
        Intent intent = new Intent(context, BatterySaverActivity.class);
        // NEW_TASK lets the caller pass a context that is not an Activity, such as an application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.battery_hibernate) {
            Intent intent = new Intent(this.getApplicationContext(),
                    HibernateActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.battery_swicther) {
            Intent intent = new Intent(this.getApplicationContext(),
                    SwitcherActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.battery_cpu) {
            Intent intent = new Intent(this.getApplicationContext(),
                    CPUMonitorActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.battery_appmanager) {
            Intent intent = new Intent(this.getApplicationContext(),
                    AppManagerActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.battery_power) {
            Context context = this.getApplicationContext();
            try {
                Intent batteryUsageIntent = new Intent(
                        Intent.ACTION_POWER_USAGE_SUMMARY);
                batteryUsageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(batteryUsageIntent);
            } catch (Exception e) {
            }
        } else if (v.getId() == R.id.memory_status) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar normalActionbar = getActionBar();
        // 设置左上角图标是否显示 如果设为false 打死不显示图标
        if (normalActionbar != null) {
            normalActionbar.setHomeButtonEnabled(true);
            normalActionbar.setDisplayHomeAsUpEnabled(true);
            normalActionbar.setDisplayShowHomeEnabled(true);
            normalActionbar.setTitle(getString(R.string.battery_saver));
        }
        setContentView(R.layout.battery_saver);
        // On KitKat the status bar is coloured through the helper; Lollipop and later use the
        // window API below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            StatusBarHelper.setStatusBarColor(this, R.color.title_color);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.title_color));
        }

        mBattery = (CircularBar) findViewById(R.id.battery_power);
        mMemoryBar = (CircularBar) this.findViewById(R.id.memory_status);
        mMemoryTextView = (TextView) this.findViewById(R.id.memory_size);

        mHibernate = (RelativeLayout) findViewById(R.id.battery_hibernate);
        mSwither = (RelativeLayout) findViewById(R.id.battery_swicther);
        mCpu = (RelativeLayout) findViewById(R.id.battery_cpu);
        mAppManager = (RelativeLayout) findViewById(R.id.battery_appmanager);

        mHibernate.setOnClickListener(this);
        mSwither.setOnClickListener(this);
        mCpu.setOnClickListener(this);
        mAppManager.setOnClickListener(this);
        mBattery.setOnClickListener(this);
        mMemoryBar.setOnClickListener(this);

        mBatteryR = new BatteryBroadcastReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // soon after registering, which starts the first animation.
        registerReceiver(mBatteryR,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // The float cast keeps the division from truncating: 1000000 kB free of 4000000 kB gives
        // 0.25, so mMemoryProgress is 25.
        mMemoryProgress = (int) ((float) getmem_UNUSED(getApplicationContext())
                / getmem_TOLAL() * 100);
        // The used and total values are shown in MB: with 4000000 kB total and 1000000 kB free
        // this reads "2929MB/3906MB".
        mMemorySize = ((getmem_TOLAL() - getmem_UNUSED(getApplicationContext())) / 1024)
                + "MB" + "/" + ((int) (getmem_TOLAL()) / 1024) + "MB";
        mMemoryTextView.setText(mMemorySize);

        // Posting makes the animation start on the UI thread once the bar is attached and the
        // layout is ready.
        mMemoryBar.post(new MemoryLoopRunnable());

    }

    @Override
    protected void onDestroy() {

        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        if (null != mBatteryR)
            unregisterReceiver(mBatteryR);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    class BatteryBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final int levelBattery = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // Both branches post to mBattery, so every bar change runs on the UI thread.
            if (first) {
                mBattery.setProgress(0);
                mBatteryProgress = 100 - levelBattery;
                mBattery.postDelayed(new LoopRunnable(), 200);
                first = false;
            } else {
                // A 1 s delay keeps this direct update after a step animation that may still be
                // running.
                mBattery.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBattery.setProgress(levelBattery);
                    }
                }, 1000);
            }
        }

    }

    class MemoryLoopRunnable implements Runnable {

        @Override
        public void run() {
            // Each run sleeps on the UI thread for 500 ms divided by the target, capped at 20 ms;
            // with a target of 75 that is 6 ms per step.
            int sleepTime = 500 / (100 - mMemoryProgress);
            try {
                // 让线程暂停最多20毫秒
                Thread.sleep(Math.min(20, sleepTime));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 先番到0
            if (mMemoryMinus) {
                // Only the first run after a reset gets here, taking the step from 0 to -1; the
                // next check then takes it back to 0.
                mMemoryMinus = true;
                mMemoryBarNumber--;
            }
            // Once mMemoryMinus is false, every later run adds one to the step.
            if (mMemoryBarNumber == -1 || !mMemoryMinus) {
                mMemoryMinus = false;
                mMemoryBarNumber++;
            }
            // The bar counts 0..target and re-posts; with mMemoryProgress 25 it shows 0 to 75 and
            // stops when the step reaches 76.
            if (mMemoryBarNumber <= 100 - mMemoryProgress) {
                mMemoryBar.setProgress(mMemoryBarNumber);
                mMemoryBar.post(this);
            } else {
                // Resetting the flag and step lets a later post of this runnable replay the
                // animation from 0.
                mMemoryMinus = true;
                mMemoryBarNumber = 0;
            }
        }
    }

    class LoopRunnable implements Runnable {

        @Override
        public void run() {
            // A level of 0 makes mBatteryProgress 100. That case sets the bar directly, which also
            // keeps the division below from dividing by zero.
            if (mBatteryProgress == 100) {
                mBattery.setProgress(100 - mBatteryProgress);
            } else {
                // With a level of 80, mBatteryProgress is 20 and the target is 80, so each step
                // sleeps 500 / 80 = 6 ms.
                int sleepTime = 500 / (100 - mBatteryProgress);
                try {
                    // 让线程暂停最多20毫秒
                    Thread.sleep(Math.min(20, sleepTime));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // mBatteryMinus is never set true, so each run adds one, and the first value shown
                // is 1.
                if (mBatteryNumber == -1 || !mBatteryMinus) {
                    mBatteryMinus = false;
                    mBatteryNumber++;
                }
                // Re-posting stops after the bar shows the level; a run that pushes the step past
                // it does nothing more.
                if (mBatteryNumber <= 100 - mBatteryProgress) {
                    mBattery.setProgress(mBatteryNumber);
                    mBattery.post(this);
                }

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the analytics library records this screen's sessions.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
