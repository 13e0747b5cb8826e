/*
 * Shows running apps with the CPU percentage each uses, sorted from highest to lowest, while a
 * ten-second countdown and a pulsing clip image stand in for progress. onCreate maps installed
 * packages by name, starts both animations and launches a worker thread. Below API 24 the worker
 * runs top through a shell up to three times and matches each row's PID to a running process; from
 * API 24 it lists the running apps with a zero rate. Either path fills mAppCpuInfo and cpuAppsMap
 * off the UI thread and then sends CPU_RATE_LOAD_FINISH. The handler then sorts the list on the
 * main thread, attaches the adapter and hides the progress views, and tapping a row or its stop
 * button opens the system app details screen for that package.
 */
package com.s10.customwidget.toolbox.battery;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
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

import com.s10.launcher.StatusBarHelper;
import com.s10.launcher.util.ProcessHelper;
import com.s10launcher.galaxy.launcher.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The entry lists are written by the worker thread and read by the adapter, so the adapter is
 * attached only when the finish message arrives on the main thread.
 */
public class CPUMonitorActivity extends Activity {

        private static final String TAG = CPUMonitorActivity.class.getName();
        private static final int CPU_RATE_LOAD_FINISH = 2;

        /**
         * The -n 1 option asks top for a single iteration, so each shell run ends on its own
         * instead of streaming updates.
         */
        private String mCommand = "top -n 1 -m 60";
        private Process mProcess;
        private ListView mCpuListView;
        private CpuListAdapter mCpuListAdapter;
        private TextView mProgressTextView;
        private TextView mProgressInfo;
        private ClipDrawable mProgressClipDrawable;
        private ImageView mProgressBGImageView;
        private ArrayList<String> resultStrs = new ArrayList<String>();
        private ActivityManager mActivityManager;
        private PackageManager mPackageManager;
        private List<ApplicationInfo> mApplicationInfos;
        private List<AppCpuInfo> mAppCpuInfo = new ArrayList<AppCpuInfo>();
        /**
         * Counts finished top passes; getCpuRate stops repeating once it reaches 3.
         */
        private int number;
        private mHandler mHandler;
        private Map<String, ApplicationInfo> appsMap;
        /**
         * Keyed by package name, so a package is listed once even when it shows up in several
         * passes or in several processes; the values are the same objects held in mAppCpuInfo.
         */
        private HashMap<String, AppCpuInfo> cpuAppsMap = new HashMap<String, AppCpuInfo>();
        /**
         * Level for the clip drawable, swept between 0 and 10000, with ClipUpOrDown giving the
         * direction.
         */
        private int ClipNumber = 0;
        private int countdown;
        private boolean isRefresh;
        private boolean ClipUpOrDown;
        private ArrayList<ActivityManager.RunningAppProcessInfo> mRunningAppProcessInfos;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.cpu_monitor);

            // On KitKat only, the status bar color is set through StatusBarHelper. Lollipop and later use the
            // window APIs below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    StatusBarHelper.setStatusBarColor(this, R.color.title_color);
                }
            }//4.4
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.title_color));
            }//sdk >= 5.0
            ActionBar ab = getActionBar();
            if (ab != null) {
                ab.setHomeButtonEnabled(true);
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setTitle(getResources().getString(R.string.battery_cpu));
            }

            isRefresh = true;

            mProgressTextView = (TextView) findViewById(R.id.progressbar_textview);
            mProgressInfo = (TextView) findViewById(R.id.info);
            mCpuListView = (ListView) findViewById(R.id.cpu_list);
            mProgressBGImageView = (ImageView) findViewById(R.id.progressbar);
            // The layout's image must be a ClipDrawable for this cast to succeed, and its level
            // decides how much of the image is drawn.
            mProgressClipDrawable = (ClipDrawable) mProgressBGImageView.getDrawable();
            mPackageManager = this.getPackageManager();
            mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            mApplicationInfos = mPackageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            appsMap = new HashMap<String, ApplicationInfo>();
            List<String> apkPackages = new ArrayList<String>();

            for (ApplicationInfo info : mApplicationInfos) {
                appsMap.put(info.packageName, info);
                apkPackages.add(info.packageName);
            }
            // The package com.s10launcher.galaxy.launcher is dropped from the lookup, so it never
            // gets a row.
            appsMap.remove("com.s10launcher.galaxy.launcher");
            apkPackages.remove("com.s10launcher.galaxy.launcher");

            // Created here on the main thread, so the handler runs its messages on the UI thread
            // even though the worker thread sends them.
            mHandler = new mHandler();

            mCpuListAdapter = new CpuListAdapter(getApplicationContext());

      mCpuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Each item is the AppCpuInfo at that position; row IDs are not used. Any failure to
          // start the settings screen is ignored.
          AppCpuInfo appCpuInfo = (AppCpuInfo) parent.getItemAtPosition(position);
          Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", appCpuInfo.pkg, null));
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
          try {
            startActivity(intent);
          } catch (Exception e) {

          }
        }
      });
            number = 0;
            countdown = 10;

            // The countdown starts at once and the clip animation 500 ms later.
            mProgressTextView.post(countDownRunnable);
            mProgressBGImageView.postDelayed(CliDrawableRunnable,500);

            mCpuListAdapter.notifyDataSetChanged();

            // Running the shell and waiting for it blocks, so the work runs on its own thread and
            // reports back only through mHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mRunningAppProcessInfos != null) {
                        mRunningAppProcessInfos.clear();
                    }
                    mRunningAppProcessInfos = ProcessHelper.getRunningAppProcesses(getApplicationContext());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        initCpuData();
                    } else {
                        getCpuRate();
                    }
                }
            }).start();
        }


        Runnable countDownRunnable = new Runnable() {
            @Override
            public void run() {
                // Shows 10, 9 and so on down to 1, one number per second; after 1 is shown
                // countdown is 0 and the runnable stops posting itself, which also ends the top
                // retries in getCpuRate.
                if (countdown > 0) {
                    mProgressTextView.setText(countdown + "");
                    countdown--;
                    mProgressTextView.postDelayed(countDownRunnable,1000);
                }
            }
        };

        Runnable CliDrawableRunnable = new Runnable() {
            @Override
            public void run() {

                // Reverses direction at the ends: from 0 the level climbs by 100 per step to
                // 10000, then falls back by 100, and so on until the runnable is removed.
                if (ClipNumber <= 0) {
                    ClipUpOrDown = true;
                }

                if (ClipNumber >= 10000) {
                    ClipUpOrDown = false;
                }

                if (ClipUpOrDown) {
                    ClipNumber = ClipNumber + 100;
                } else {
                    ClipNumber = ClipNumber - 100;
                }
                mProgressClipDrawable.setLevel(ClipNumber);
                // Reposted with no delay, so the sweep advances once per pass of the main message
                // loop.
                mProgressTextView.post(CliDrawableRunnable);
            }
        };

        /**
         * One top pass: run the command, keep each output line in resultStrs, turn matching rows
         * into entries, then either start another pass or signal completion. It recurses, so it
         * runs up to three times in a row on the worker thread.
         */
        private void getCpuRate() {
            resultStrs.clear();
            DataOutputStream dataOutputStream = null;
            BufferedReader successResult = null;
            BufferedReader errorResult = null;
            StringBuilder successMsg = null;
            try {
                // The command and then exit are written to a plain shell, so the shell ends and
                // waitFor can return.
                mProcess = Runtime.getRuntime().exec("sh");
                dataOutputStream = new DataOutputStream(mProcess.getOutputStream());
                dataOutputStream.write(mCommand.getBytes());
                dataOutputStream.writeBytes("\n");
                dataOutputStream.flush();
                dataOutputStream.writeBytes("exit\n");
                dataOutputStream.flush();

                // Output is read only after the process has exited; an interruption lands in the
                // generic catch below.
                mProcess.waitFor();
                successMsg = new StringBuilder();

                StringBuilder errorMsg = new StringBuilder();

                successResult = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
                errorResult = new BufferedReader(new InputStreamReader(mProcess.getErrorStream()));

                String s = "";
                while ((s = successResult.readLine()) != null) {
                    successMsg.append(s);
                    resultStrs.add(s);
                }

                while ((s = errorResult.readLine()) != null) {
                    errorMsg.append(s);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (dataOutputStream != null) {
                        dataOutputStream.close();
                    }
                    if (successResult != null) {
                        successResult.close();
                    }
                    if (errorResult != null) {
                        errorResult.close();
                    }
                    if (mProcess != null) {
                        mProcess.destroy();
                        mProcess = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // successMsg is created only after waitFor returns, so parsing, retrying and the
            // finish message all depend on the shell getting that far.
            if (successMsg != null) {
                boolean first = true;

                for (int i = 0; i < resultStrs.size(); i++) {
                    String msgs = resultStrs.get(i);
                    // Requiring more than 30 characters keeps substring(11, 13) in range; a header
                    // row whose first columns hold text fails the digit check that follows.
                    if (msgs.length() > 30) {
                        // top output: PID in the first columns, CPU percentage around columns 11-13
                        String usePid = msgs.substring(0, 6);
                        String useCpu = msgs.substring(11, 13);
                        usePid = usePid.trim();
                        useCpu = useCpu.trim();
                        // For example "  1234" trims to "1234", matches and parses to PID 1234.
                        boolean IsPid = usePid.matches("\\d+");
                        if (IsPid) {
                            int pidFind = Integer.parseInt(usePid);
                            // Without a running-process list the rest of this pass's lines are
                            // skipped, but the pass still counts toward the three.
                            if (mRunningAppProcessInfos == null) break;
                            for (ActivityManager.RunningAppProcessInfo info : mRunningAppProcessInfos) {
                                if (info.pid == pidFind) {
                                    String[] pkgNameList = info.pkgList;
                                    for (int j = 0; j < pkgNameList.length; j++) {

                                        ApplicationInfo appInfo = appsMap.get(pkgNameList[j]);
                                        // Packages missing from appsMap or running in the "system"
                                        // process are skipped.
                                        if (appInfo != null && !appInfo.processName.equals("system")) {
                                            // A package seen before only updates when the new
                                            // reading is higher, so the listed rate is the peak
                                            // across passes: 3% then 7% leaves number 7 and
                                            // cpuRate "7.0%".
                                            if (cpuAppsMap.containsKey(appInfo.packageName)) {
                                                AppCpuInfo mAppCpuInfo = cpuAppsMap.get(appInfo.packageName);
                                                try {
                                                    // The last character is dropped before parsing; "7%"
                                                    // becomes "7". A reading that does not parse leaves
                                                    // the entry unchanged.
                                                    String s = (String) useCpu.subSequence(0, useCpu.length() - 1);
                                                    int t = Integer.parseInt(s);
                                                    if (t > mAppCpuInfo.number) {
                                                        String cpuRate = String.format("%.1f", Float.valueOf(t));
                                                        mAppCpuInfo.cpuRate = (cpuRate + "%");
                                                        mAppCpuInfo.number = t;
                                                    }

                                                } catch (Exception e) {
                                                }
                                            } else {
                                                AppCpuInfo mAppCpuInfo = new AppCpuInfo(appInfo, useCpu);
                                                // Only the first new entry of each pass is raised
                                                // from 0 to 0.1%, so it sorts ahead of the other
                                                // zero entries; 0.1 stays below the highlight
                                                // threshold of 2.
                                                if (first) {
                                                    if (mAppCpuInfo.number == 0 ) {
                                                        try {
                                                            String s = useCpu.substring(0, useCpu.length() -1).trim();
                                                            if (Integer.parseInt(s) == 0) {
                                                                mAppCpuInfo.cpuRate = "0.1%";
                                                                mAppCpuInfo.number = 0.1f;
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                    first = false;
                                                }
                                                this.mAppCpuInfo.add(mAppCpuInfo);
                                                cpuAppsMap.put(appInfo.packageName, mAppCpuInfo);
                                            }
                                        }
                                    }
                                    // A PID matches at most one process, so the search stops at
                                    // the first hit.
                                    break;
                                }
                            }
                        }
                    }
                }
                // With number at 1 or 2 and the countdown still running, another pass follows; the
                // third pass or an expired countdown sends the finish message instead.
                number++;
                if (number < 3 && countdown > 0) {
                    getCpuRate();
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = CPU_RATE_LOAD_FINISH;
                    mHandler.sendMessage(msg);
                    return;
                }
            }
        }

        /**
         * Used from API 24 on instead of parsing top. Each app is listed with a zero rate. The
         * handler is messaged once, after the last process entry, so the list shows even when no
         * process is running.
         */
        private void initCpuData() {
            // Unlike getCpuRate, this loop does not check mRunningAppProcessInfos for null.
            for (int i = 0; i < mRunningAppProcessInfos.size(); i++) {
                String[] pkgNameList = mRunningAppProcessInfos.get(i).pkgList;
                for (int j = 0; j < pkgNameList.length; j++) {

                    ApplicationInfo appInfo = null;
                    appInfo = appsMap.get(pkgNameList[j]);
                    if (appInfo != null && !appInfo.processName.equals("system")) {
                        if (!cpuAppsMap.containsKey(appInfo.packageName)) {
                            // Passing "0" leaves nothing once the constructor strips the last
                            // character, so parsing throws, number keeps 0 and cpuRate becomes
                            // "0.0%".
                            AppCpuInfo mAppCpuInfo = new AppCpuInfo(appInfo, "0");
                            this.mAppCpuInfo.add(mAppCpuInfo);
                            cpuAppsMap.put(appInfo.packageName, mAppCpuInfo);
                        }
                    }

                }
            }
            Message msg = mHandler.obtainMessage();
            msg.what = CPU_RATE_LOAD_FINISH;
            mHandler.sendMessage(msg);
        }

        @Override
        protected void onDestroy() {
            // Both periodic runnables are removed so they stop posting themselves after the views
            // are gone.
            mProgressTextView.removeCallbacks(countDownRunnable);
            mProgressBGImageView.removeCallbacks(CliDrawableRunnable);

            super.onDestroy();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            // The action bar's home button closes the screen, and the event is still passed to the
            // superclass.
            if (id == android.R.id.home) {
                finish();
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        protected void onPause() {
            super.onPause();
            // Pauses and resumes the MobclickAgent session together with the activity's visible
            // period.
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

        class mHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == CPU_RATE_LOAD_FINISH) {
                    // The clip animation stops here, while the countdown keeps running until it
                    // reaches 0.
                    mProgressBGImageView.removeCallbacks(CliDrawableRunnable);
                    class AppCpuInfoComparator implements Comparator<AppCpuInfo> {
                        @Override
                        public int compare(AppCpuInfo lhs, AppCpuInfo rhs) {
                            // Sorts in descending order of number: comparing 0.1 with 7.0 returns
                            // 1, so the 7.0 entry comes first; equal values keep their relative
                            // order because Collections.sort is stable.
                            if (rhs.number > lhs.number) {
                                return 1;
                            } else if (rhs.number == lhs.number) {
                                return 0;
                            } else {
                                return -1;
                            }
                        }
                    }
                    Collections.sort(mAppCpuInfo, new AppCpuInfoComparator());

                    // The adapter is set only now, so the list stays empty during loading and
                    // first reads mAppCpuInfo after the worker has finished writing it.
                    mCpuListView.setAdapter(mCpuListAdapter);
                    mProgressTextView.setVisibility(View.GONE);
                    mProgressInfo.setVisibility(View.GONE);
                    mProgressBGImageView.setVisibility(View.GONE);
                    isRefresh = false;
                }
                super.handleMessage(msg);
            }
        }

        /**
         * Reads the activity's mAppCpuInfo directly, so it shows whatever order the handler sorted
         * it into.
         */
        class CpuListAdapter extends BaseAdapter {
            private LayoutInflater mInflater;

            public CpuListAdapter(Context context) {
                this.mInflater = LayoutInflater.from(context);
            }

            @Override
            public int getCount() {
                return mAppCpuInfo.size();
            }

            @Override
            public Object getItem(int position) {
                return mAppCpuInfo.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused and rebound, so bindView must reset every field that
                // varies per row.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.cpu_monitor_list_item, null);
                }
                bindView(convertView, mAppCpuInfo.get(position));
                return convertView;
          }

          private void bindView(View convertView, final AppCpuInfo appCpuInfo) {
            TextView name = (TextView) convertView.findViewById(R.id.app_name);
            TextView processName = (TextView) convertView.findViewById(R.id.app_process_name);
            ImageView icon = (ImageView) convertView.findViewById(R.id.app_icon);
            TextView cpuRate = (TextView) convertView.findViewById(R.id.app_rate);
            // From API 24 every rate is 0.0%, so the rate column is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              cpuRate.setVisibility(View.GONE);
            }
            String appName = appCpuInfo.appName;
            name.setText(appName == null ? appCpuInfo.processName : appName);
            icon.setImageDrawable(appCpuInfo.icon);
            processName.setText(appCpuInfo.processName);
            cpuRate.setText(appCpuInfo.cpuRate);
            TextView stop = (TextView) convertView.findViewById(R.id.app_stop);
            boolean highPowerUsage = false;
            // Rows at 2% or more get a red background, so 2.0% is red while 0.1% is white; both
            // branches set the color because a recycled row may carry the other one.
            if (appCpuInfo.number >= 2) {
              highPowerUsage = true;
            }
            if (highPowerUsage) {
              convertView.setBackgroundColor(getResources().getColor(android.R.color.holo_red_light));
            } else {
              convertView.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
            // The stop button does the same as a row tap: it opens the system app details screen
            // for the package, where the user can stop the app.
            stop.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", appCpuInfo.pkg, null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                try {
                  startActivity(intent);
                } catch (Exception e) {

                }
              }
            });
          }
        }

        /**
         * Holds one listed package: its label, icon, package, process name, the numeric rate used
         * for sorting and highlighting, and the formatted text shown.
         */
        class AppCpuInfo {
            Drawable icon;
            String appName;
            String pkg;
            String processName;
            String cpuRate;
            float number;

            /**
             * Needs mPackageManager, set in onCreate, to load the label and icon. The number
             * argument is a top CPU column such as "5%", which gives number 5.0 and cpuRate
             * "5.0%"; if parsing fails, number stays 0 and the text is "0.0%".
             */
            public AppCpuInfo(ApplicationInfo info, String number) {
                CharSequence cs = info.loadLabel(mPackageManager);
                this.appName = cs.toString();
                this.pkg = info.packageName;
                this.processName = info.processName;
                this.icon = info.loadIcon(mPackageManager);
                try {
                    // strip the trailing '%' before parsing
                    String s = (String) number.subSequence(0, number.length() - 1);
                    float n = Float.parseFloat(s.trim());
                    this.number = n;
                } catch (Exception e) {
                }
                String cpuRate = String.format("%.1f", Float.valueOf(this.number));
                this.cpuRate = (cpuRate + "%");

            }
        }

    }
