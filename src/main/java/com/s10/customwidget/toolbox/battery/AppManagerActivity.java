/*
 * Builds a list of the installed apps accepted by HibernateActivity.filterApp, sorts it by display
 * name and shows each app's icon and label in a ListView created in code. Tapping a row opens the
 * system details screen for that package, and the action bar's up button finishes the activity.
 * The list is loaded once in onCreate and is shared by the adapter and the click handler through
 * mApps, whose indexes are the row positions.
 */
package com.s10.customwidget.toolbox.battery;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.s10launcher.galaxy.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the installed user apps (those HibernateActivity.filterApp accepts) with icon and name; a
 * tap opens the app's system details page.
 */
public class AppManagerActivity extends Activity {

    /**
     * Filled and sorted once in onCreate and not changed afterwards, so a row position always
     * indexes the same app in the adapter and in the click listener.
     */
    private final List<ApplicationInfo> mApps = new ArrayList<ApplicationInfo>();
    private PackageManager mPackageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.battery_appmanager));
        }
        mPackageManager = getPackageManager();
        // Flag 0 asks for no extra metadata; each app is kept only if filterApp accepts it.
        for (ApplicationInfo info : mPackageManager.getInstalledApplications(0)) {
            if (HibernateActivity.filterApp(info)) {
                mApps.add(info);
            }
        }
        // Sorting by the labels the package manager resolves makes the row order follow the names
        // shown.
        Collections.sort(mApps, new ApplicationInfo.DisplayNameComparator(mPackageManager));

        ListView listView = new ListView(this);
        listView.setAdapter(new AppAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The package name goes into a package: URI, the form the app details settings
                // action expects.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", mApps.get(position).packageName, null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If the settings screen cannot be started, e.g. no activity handles the intent,
                // the exception is swallowed and the tap does nothing.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        setContentView(listView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes the activity and then still passes the item to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mApps.size();
        }

        @Override
        public Object getItem(int position) {
            return mApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered; icon and label are loaded
            // again on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(AppManagerActivity.this)
                        .inflate(R.layout.app_manager_list_item, parent, false);
            }
            ApplicationInfo info = mApps.get(position);
            ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(info.loadIcon(mPackageManager));
            ((TextView) convertView.findViewById(R.id.app_name)).setText(info.loadLabel(mPackageManager));
            return convertView;
        }
    }
}
