/*
 * Hosts the online and local wallpaper tabs in a ViewPager, with a ThemeTab indicator kept in step
 * with it. onCreate builds both TabViews and calls their onRestoreState before adding them as
 * pages 0 and 1. It then registers onlineReceiver for the online-list broadcast and asks
 * WpaperConfigService for the wallpaper config. Lifecycle events are passed down to the tabs:
 * onStart shows both, every activity result reaches both, and onDestroy hides both and then kills
 * the process.
 */
package com.s10.launcher.theme.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.s10.launcher.adapter.TabPagerAdapter;
import com.s10.launcher.theme.store.util.WallpaperStoreHelper;
import com.s10.launcher.theme.store.config.WpaperConfigService;
import com.s10launcher.galaxy.launcher.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * @ClassName WallpaperTabActivity
 */
public class WallpaperTabActivity extends Activity
		implements ViewPager.OnPageChangeListener {
    private int currentPage;
    private ViewPager viewPager;
    /**
     * Only this class can set it, and onStart resets it to false after reloading both tabs.
     */
    private boolean needsRefresh;
    private TabView onlineView;
    private TabView localView;
    private ThemeTab tabIndicator;
    private ArrayList<View> pages = new ArrayList<View>();
    /**
     * The config service's word that a newer online list is saved.
     */
    private final BroadcastReceiver onlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onlineView.reload();
        }
    };

    @Override
    public final void onPageSelected(int position) {
        selectPage(position);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * The check stops a loop: setCurrentItem fires onPageSelected, which calls back here with the
     * same position and returns.
     */
    protected final void selectPage(int pagePosition) {
        if (currentPage != pagePosition && this.viewPager != null) {
            currentPage = pagePosition;
            this.viewPager.setCurrentItem(currentPage);
            tabIndicator.selectTab(currentPage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both tabs get every result, and each checks the request code itself; super is not
        // called.
        onlineView.onActivityResult(requestCode, resultCode, data);
        localView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Runs before any tab view is built.
        WallpaperStoreHelper.prepare();
        super.onCreate(bundle);
        this.setContentView(R.layout.play_wallpaper_activity);
        this.onlineView = new WallpaperOnLineView(this);
        this.onlineView.onRestoreState(bundle);
        this.localView = new WallpaperLocalView(this);
        this.localView.onRestoreState(bundle);
        this.tabIndicator = (ThemeTab) findViewById(R.id.indicator_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        pages.add(onlineView);
        this.tabIndicator.addTab(0, this.getString(R.string.play_wallpaper_tab_online), new OnlineTabCallback(this));
        pages.add(localView);
        this.tabIndicator.addTab(1, this.getString(
                R.string.play_wallpaper_tab_local), new LocalTabCallback(this));
        // The listener is added only after the first page is set, so this initial setCurrentItem
        // does not call selectPage.
        this.currentPage = 0;
        viewPager.setAdapter(new TabPagerAdapter(pages));
        viewPager.setCurrentItem(this.currentPage);
        this.tabIndicator.selectTab(this.currentPage);
        viewPager.addOnPageChangeListener(this);
        // Registered after onlineView exists, since the receiver calls onlineView.reload on it.
        registerReceiver(onlineReceiver, new IntentFilter("s10_launcher_WALLPAPER_ONLINE_ACTION"));
        WpaperConfigService.requestWallpaperConfig(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(onlineReceiver);
        if (this.localView != null) {
            this.localView.onHide();
        }

        if (this.onlineView != null) {
            this.onlineView.onHide();
        }

        // Ends the whole app process once both tabs are hidden.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        if (this.localView != null) {
            // Runs on every start, but the online tab loads its list only on its first onShow.
            this.localView.onShow();
        }

        if (this.onlineView != null) {
            this.onlineView.onShow();
        }

        if (this.needsRefresh) {
            this.onlineView.reload();
            this.localView.reload();
            this.needsRefresh = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
