/*
 * Lists installed user apps and updated system apps in two sections: apps with a running process
 * and apps without one. The user can tick running apps and open the system app-details page for
 * each ticked one. Every onResume clears the lists and runs getData on a worker thread, which
 * fills mApps, mHibernateApps and the combined mAllApps. The worker then posts STATE_FINISH to
 * mHandler, which on the UI thread hides the spinner and attaches SimpleAdapter. The adapter reads
 * mAllApps and writes tick state into each AppInfo, and the cleaner button reads those ticks from
 * mApps.
 */
package com.s10.customwidget.toolbox.battery;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.s10.launcher.StatusBarHelper;
import com.s10.launcher.util.ProcessHelper;
import com.s10launcher.galaxy.launcher.R;
import com.umeng.analytics.MobclickAgent;

import com.liblauncher.prefs.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class HibernateActivity extends Activity {

    private PinnedSectionListView mListView;
    private Button mCleanerButton;
    /**
     * Running, tickable apps; the cleaner button checks ticks and launches settings only from this
     * list.
     */
    private List<AppInfo> mApps = new ArrayList<AppInfo>();
    /**
     * Apps with no running process, shown under the second header without a checkbox.
     */
    private List<AppInfo> mHibernateApps = new ArrayList<AppInfo>();
    /**
     * Adapter data in order: running header, mApps, other header, mHibernateApps; for example 2
     * running and 3 other apps give 7 rows with headers at positions 0 and 3.
     */
    private List<AppInfo> mAllApps = new ArrayList<AppInfo>();

    private SimpleAdapter mListViewAdapter;
    private PackageManager mPackageManager;
    
    private static final int STATE_FINISH = 1;
    private Handler mHandler;
    
    private ProgressBar mProgressBar;
    private static final String FIRST_OPEN_HIBERNATE_KEY = "first_open_hibernate_key";
    /**
     * Read in onCreate with default true; decides whether devices older than Jelly Bean see the
     * help dialog before the first launch.
     */
    private boolean isOpenFirst;
    
    /**
     * Public and static, readable without an instance; true from startHibernate until the next
     * onResume or onDestroy.
     */
    public static boolean sCleanning = false;
    
    private String mRunningApp, mHibernateApp;
    
    private List<ApplicationInfo> mApplicationInfos;

    /**
     * Row model for both headers and apps. It is an inner class so the app constructor can use the
     * activity's mPackageManager, which onCreate must set before getData runs. sectionPosition 0
     * marks the running group and 1 the other group, and it picks the header colour and whether an
     * app row gets a checkbox. mIsCheck starts false, and getData builds new objects on each
     * resume, so ticks do not survive a return from settings.
     */
    class AppInfo{
        public static final int ITEM = 0;
        public static final int SECTION = 1;
        
        Drawable mIcon;
        String mTitle;
        String mPackName;
        boolean mIsCheck;
        int type;
        int sectionPosition;
        
        public AppInfo(ApplicationInfo app, int sectionPosition){
            mPackName = app.packageName;
            // Label and icon are loaded here, on the worker thread, so binding a row needs no
            // further loading.
            mTitle = app.loadLabel(mPackageManager).toString();
            mIcon = app.loadIcon(mPackageManager);
            type = ITEM;
            this.sectionPosition = sectionPosition;
        }
        
        public AppInfo(String appName, int sectionPosition){
            this.sectionPosition = sectionPosition;
            mTitle = appName;
            type = SECTION;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_hibernate);
        
        ActionBar actionBar = getActionBar();
        if (actionBar != null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.battery_hibernate));
        }
        
        // KitKat goes through the helper; Lollipop and later set the colour on the window
        // directly, after clearing the translucent flag and enabling system bar background
        // drawing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			StatusBarHelper.setStatusBarColor(this, R.color.title_color);
		}
        
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(this.getResources().getColor(R.color.title_color));
		}
        
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        // Created on the UI thread with the no-argument Handler constructor, so handleMessage runs
        // on the UI thread even though the worker sends the message.
        mHandler = new mHandler();
        isOpenFirst = getSharedPreferences("com.s10.launcher.prefs", Context.MODE_PRIVATE).getBoolean(FIRST_OPEN_HIBERNATE_KEY, true);
        
        mListView = (PinnedSectionListView) findViewById(R.id.hibernate_list);
        mListViewAdapter = new SimpleAdapter(this);
        mCleanerButton = (Button) findViewById(R.id.hibernate);

        mPackageManager = getPackageManager();

        mListView.setShadowVisible(true);

        mRunningApp = getResources().getString(R.string.running_app);
        mHibernateApp = getResources().getString(R.string.hibernate_app);
        mCleanerButton.setOnClickListener(new OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v){
                // flag becomes true when at least one running app is ticked; with none, a toast
                // asks for a selection and nothing opens.
                boolean flag = false;
                for(int i = 0; i < mApps.size(); i++){
                    if(mApps.get(i).mIsCheck){
                        flag = true;
                    }
                }
                if(!flag){
                    Toast.makeText(getApplicationContext(), getString(R.string.please_select), Toast.LENGTH_SHORT).show();
                }else{
                    // On Jelly Bean and later the dialog has only the manual button, which starts
                    // the launches; dismissing it any other way launches nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        new AlertDialog.Builder(HibernateActivity.this)
                        .setTitle(getString(R.string.start_service))
                        .setMessage(getString(R.string.start_service_details))
                        .setNegativeButton(getString(R.string.manually), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                startHibernate();
                            }
                        }).create().show();
                    } else {
                        // On older versions the help dialog appears only on the first click; the
                        // flag is then stored as false and cleared in memory, so later clicks call
                        // startHibernate at once.
                        if (isOpenFirst) {
                            new AlertDialog.Builder(HibernateActivity.this)
                            .setTitle(getString(R.string.start_hibernate_help))
                            .setMessage(getString(R.string.start_hibernate_details_bellow_android4_2))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    startHibernate();
                                }
                            }).create().show();
                            PreferenceHelper.getInstance(getApplicationContext()).putBoolean("com.s10.launcher.prefs", FIRST_OPEN_HIBERNATE_KEY, false);
                            isOpenFirst = false;
                        } else {
                            startHibernate();
                        }
                    }
                }
            }
        });
    }

    /**
     * 去除数组中的重复元素
     * @param list 字符串列表
     */
    public static void removeDuplicate(List<String> list) {
        HashSet<String> set = new HashSet<String>(list);
        list.clear();
        list.addAll(set);
    }
    
    @SuppressLint("DefaultLocale")
	private void getData(){
        mApplicationInfos =
                mPackageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

        HashMap<String, ApplicationInfo> appsMap = new HashMap<String, ApplicationInfo>();
        ArrayList<String> appPackageNames = new ArrayList<String>();
        for (ApplicationInfo appInfo : mApplicationInfos){
            appsMap.put(appInfo.packageName, appInfo);
            appPackageNames.add(appInfo.packageName);
        }
        
        //删除Launcher自身的包名
        appPackageNames.remove("com.s10launcher.galaxy.launcher");
        // The launcher's own package is dropped from both the map and the name list, so it appears
        // in neither group.
        appsMap.remove("com.s10launcher.galaxy.launcher");
 
        List<ActivityManager.RunningAppProcessInfo> runningProcesses =
                ProcessHelper.getRunningAppProcesses(getApplicationContext());
        // A null result becomes an empty list, so every filtered app then lands in the not-running
        // group.
        if (null == runningProcesses) {
            runningProcesses = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        }
        //正在运行的
        ArrayList<String> runningPackages = new ArrayList<String>();
        HashMap<String, List<ActivityManager.RunningAppProcessInfo>> runningProcessesMap =
                new HashMap<String, List<ActivityManager.RunningAppProcessInfo>>();

        for (ActivityManager.RunningAppProcessInfo runningProcessInfo :
                runningProcesses) {
            // One process can host several packages; each is recorded against that process, and a
            // package seen in several processes collects all of them in its map entry.
            String[] packageList = runningProcessInfo.pkgList;
            for (int j = 0; j < packageList.length; j++) {
                try{
                    // This app's own package name is looked up for every entry and skipped, so the
                    // activity never lists itself as running; a failed lookup only logs and skips
                    // that entry.
                    String packName = mPackageManager.getPackageInfo(getPackageName(), 0).packageName;
                    if (packageList[j].equals(packName)){
                        continue;
                    }
                    if (!runningProcessesMap.containsKey(packageList[j])) {
                        List<ActivityManager.RunningAppProcessInfo> appRunningProcesses =
                                new ArrayList<ActivityManager.RunningAppProcessInfo>();
                        appRunningProcesses.add(runningProcessInfo);
                        runningProcessesMap.put(packageList[j], appRunningProcesses);
                    } else {
                        runningProcessesMap.get(packageList[j]).add(runningProcessInfo);
                    }
                    runningPackages.add(packageList[j]);
                    // Removing the name here is what keeps a running package out of the
                    // not-running group.
                    appPackageNames.remove(packageList[j]);
                } catch (PackageManager.NameNotFoundException e){
                    e.printStackTrace();
                }
            }
        }
        removeDuplicate(runningPackages);
        //运行中程序，存入Listview数据源
        for (String packageName : runningPackages) {
            // Packages seen in a process but absent from the installed list have no map entry and
            // are skipped.
            ApplicationInfo applicationInfo = appsMap.get(packageName);
            if (applicationInfo != null) {
                boolean filterApp = filterApp(applicationInfo);
                List<ActivityManager.RunningAppProcessInfo> appRunningProcesses =
                        runningProcessesMap.get(packageName);
                if (filterApp && (!appRunningProcesses.isEmpty())) {
                    mApps.add(new AppInfo(applicationInfo, 0));
                }
            }
        }
        
        for (String packageName : appPackageNames) {
            ApplicationInfo applicationInfo = appsMap.get(packageName);
            if (applicationInfo != null) {
                boolean filterApp = filterApp(applicationInfo);
                if (filterApp) {
                    mHibernateApps.add(new AppInfo(applicationInfo, 1));
                }
            }
        }
        
        //加入section
        mAllApps.add(new AppInfo(mRunningApp, 0));
        // Both header rows are added even when their group has no apps.
        mAllApps.addAll(mApps);
        mAllApps.add(new AppInfo(mHibernateApp, 1));
        mAllApps.addAll(mHibernateApps);
    }

    @SuppressLint("InlinedApi")
	private void startHibernate(){
        // Set before launching, so it is already true when the settings pages appear.
        sCleanning = true;
        for(int i =0; i < mApps.size(); i++){
            AppInfo appInfo = mApps.get(i);
            if(appInfo.mIsCheck){
                // One app-details settings screen per ticked app, each started in a new task and
                // kept out of recents, in list order.
                Intent intent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", appInfo.mPackName, null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        }
    }

    /**
     * Keeps updated system apps and non-system apps; a plain system app, with FLAG_SYSTEM set and
     * FLAG_UPDATED_SYSTEM_APP clear, returns false.
     */
    public static boolean filterApp(ApplicationInfo info) {
        if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return true;
        } else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            return true;
        }

        return false;
    }

    class SimpleAdapter extends BaseAdapter implements
            PinnedSectionListView.PinnedSectionListAdapter {
        private LayoutInflater mLayoutInflater;
        /**
         * Colour resource ids, not colour values; a header picks one by sectionPosition % 4, so
         * the running header uses the first and the other header the second, each resolved through
         * getColor.
         */
        public final int[] COLORS = new int[]{R.color.orange_light, R.color.green_light,
        	R.color.blue_light, R.color.red_light
        };

        public SimpleAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View listItemView, ViewGroup parentView){
            // Recycled views are reused. Because getItemViewType separates headers from apps, a
            // header view is only reused for a header, and each branch of bindView sets only part
            // of the row's properties.
            if (listItemView == null) {
                listItemView = mLayoutInflater.inflate(R.layout.hibernate_list_item, null);
            }
            bindView(listItemView, mAllApps.get(position));
            return listItemView;
        }

        private void bindView(View listItemView, final AppInfo runningAppInfo){
            ImageView appIcon = (ImageView) listItemView.findViewById(R.id.app_icon);
            TextView appName = (TextView) listItemView.findViewById(R.id.app_name);
            final CheckBox cb = (CheckBox) listItemView.findViewById(R.id.item_check);
            RelativeLayout rlCb = (RelativeLayout) listItemView.findViewById(R.id.item_check_layout);
            ImageView hibernateNoticeImageView = (ImageView) listItemView.findViewById(R.id.hibernate_notice);
            appName.setText(runningAppInfo.mTitle);
            // Header rows hide the icon and checkbox and show the notice icon; tapping the check
            // area opens a dialog whose message depends on the header's group.
            if (runningAppInfo.type == AppInfo.SECTION) {
                final AlertDialog.Builder build = new AlertDialog.Builder(HibernateActivity.this);
                appIcon.setVisibility(View.INVISIBLE);
                hibernateNoticeImageView.setVisibility(View.VISIBLE);
                cb.setVisibility(View.INVISIBLE);
                build.setTitle(getString(R.string.hibernate_notice));
                build.setPositiveButton(getString(R.string.hibernate_notice_get), null);
                if (runningAppInfo.sectionPosition == 0) {
                    build.setMessage(getString(R.string.hibernate_running_notice));
                } else if (runningAppInfo.sectionPosition == 1) {
                    build.setMessage(getString(R.string.hibernate_no_running_notice));
                }
                rlCb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        build.create().show();
                    }
                });
                listItemView.setBackgroundColor(getResources().
                		getColor(COLORS[runningAppInfo.sectionPosition % COLORS.length]));
            } else {
                appIcon.setImageDrawable(runningAppInfo.mIcon);
                hibernateNoticeImageView.setVisibility(View.INVISIBLE);
                // Only running apps get a checkbox; rows of the other group keep it hidden.
                if (runningAppInfo.sectionPosition == 1) {
                    cb.setVisibility(View.INVISIBLE);
                } else {
                    cb.setVisibility(View.VISIBLE);
                    // The checked state is restored from the model on every bind, and the
                    // listeners are replaced each time, so a recycled view writes to the AppInfo
                    // it currently shows.
                    cb.setChecked(runningAppInfo.mIsCheck);
                    cb.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            runningAppInfo.mIsCheck = cb.isChecked();
                        }
                    });
                }
                rlCb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This visibility check keeps taps on not-running rows from ticking a
                        // hidden checkbox.
                        if (cb.getVisibility() == View.VISIBLE) {
                            cb.toggle();
                            runningAppInfo.mIsCheck = cb.isChecked();
                        }
                    }
                });
            }
        }

        @Override
        public int getCount() {
            return mAllApps.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position){
            // 0 for app rows and 1 for headers, matching getViewTypeCount of 2.
            return mAllApps.get(position).type;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Marks the header type as the one the list pins.
            return viewType == AppInfo.SECTION;
        }

        protected void onSectionAdded(AppInfo object, int sectionPosition) { }

        protected void prepareSections(int sectionsNumber) { }
    }
    
    class mHandler extends Handler {

        @Override
        public void handleMessage( Message msg ) {
            // Skips the update once the activity is finishing, so views of a closing screen are
            // not touched.
            if (isFinishing()) {
                return;
            }
            // STATE_FINISH is the only message this activity sends; other codes fall through
            // untouched.
            switch( msg.what ) {
            case STATE_FINISH:
                mProgressBar.setVisibility(View.INVISIBLE);
                mListView.setAdapter(mListViewAdapter);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    }

    
    @Override
	protected void onDestroy() {
    	// Clears the flag when the activity goes away, even if the user never returned through
    	// onResume.
    	sCleanning = false;
		super.onDestroy();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		// Home in the action bar closes the screen; the item is still passed to the superclass.
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
    
    @Override
	protected void onPause() {
    	super.onPause();
    	// Ends the Umeng analytics session for this screen, which onResume starts again.
    	MobclickAgent.onPause(this);
	}


	@Override
	protected void onResume() {
		// The lists are rebuilt on every resume, for example after returning from the settings
		// pages. Clearing them and notifying first stops the list from showing stale rows while
		// loading; the list lets go of the adapter until STATE_FINISH, so it never reads the
		// lists while the worker fills them.
		mApps.clear();
		mAllApps.clear();
		mHibernateApps.clear();
        mListViewAdapter.notifyDataSetChanged();
        mListView.setAdapter(null);
        
        mProgressBar.setVisibility(View.VISIBLE);
        // The worker only logs an exception from getData and sends STATE_FINISH anyway, so the
        // spinner always goes away and the list shows whatever rows were added.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    getData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = mHandler.obtainMessage();
                msg.what = STATE_FINISH;
                mHandler.sendMessage(msg);
            }
        }).start();
        
		// Coming back to this screen ends the state set by startHibernate.
		sCleanning = false;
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
