/*
 * Shows a grid tab of the wallpapers bundled inside installed launcher theme packages.
 * reloadThemes asks the package manager for activities answering five theme intents, and
 * addResolvedThemes fills the shared themes list, adding each package once. importThemeWallpapers
 * runs extractWallpaper on every listed theme to copy its wallpaper drawable into a cache file,
 * imports that file, and sends one "action_theme_install_update" broadcast when any import
 * succeeds. onRestoreState registers the receiver for that broadcast, starts LoadThemesTask on a
 * new thread and wires the grid, and onHide unregisters the receiver at most once.
 */
package com.s10.launcher.theme.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.GridView;

import com.s10.launcher.WallpaperPickerActivity;
import com.s10.launcher.setting.data.SettingData;
import com.s10.launcher.theme.store.data.ThemeInfo;
import com.s10.launcher.theme.store.util.WallpaperStoreHelper;
import com.s10.launcher.util.IoUtils;
import com.s10launcher.galaxy.launcher.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
*@ClassName WallpaperLocalView
*
*/
public class WallpaperLocalView extends TabView {
    /**
     * Set from the constructor's context, so the view must be built with an Activity; any other
     * context fails the cast with ClassCastException.
     */
    Activity activity;
    /**
     * Translucent gray drawable created in onRestoreState.
     */
    ColorDrawable colorDrawable;
    /**
     * Registered in onRestoreState; onHide and clearReceiver set it to null, which keeps onHide
     * from unregistering it a second time.
     */
    BroadcastReceiver broadcastReceiver = new ThemeInstallReceiver(this);
    /**
     * Snapshot from WallpaperStoreHelper, taken once in onRestoreState and not refreshed
     * afterwards.
     */
    List<String> cachedNames;
    WallpaperLocalAdapter adapter;
    /**
     * Null until reloadThemes first runs; later calls clear and refill this same list object.
     */
    List<ThemeInfo> themes;
    private GridView gridView;
    private AdapterView.OnItemClickListener itemClickListener = new LocalItemClickListener(this);
    private AdapterView.OnItemLongClickListener itemLongClickListener = new LocalItemLongClickListener(this);

    public WallpaperLocalView(Context context) {
        super(context);
        this.activity = (Activity) context;
        init();
    }

    public WallpaperLocalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (Activity) context;
        this.init();
    }

    public WallpaperLocalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.activity = (Activity) context;
        this.init();
    }

    /**
     * A package found by several queries is listed once, and the first query that returns it sets
     * its name and cache path. Each check is a linear scan of themes, so the work grows with list
     * size times result count.
     */
    final void addResolvedThemes(PackageManager packageManager, List<ResolveInfo> resolveInfos) {
        int i;
        for (i = 0; i < resolveInfos.size();++i) {
            ResolveInfo resolveInfo = resolveInfos.get(i);
            List<ThemeInfo> themeList = this.themes;
            String packageName = resolveInfo.activityInfo.packageName;
            boolean result = false;
            Iterator<ThemeInfo> iterator = themeList.iterator();
            // Searches for an entry with the same package name; result becomes true only on a
            // match, and the loop ends early when it finds one.
            do {
                if (iterator.hasNext() == false) {
                    break;
                }

                if (TextUtils.equals(iterator.next().packageName, packageName) == false) {
                    continue;
                }

                result = true;
                break;
            }
            while (true);

            if (result) {
                continue;
            }

            ThemeInfo themeInfo = new ThemeInfo();
            themeInfo.name = resolveInfo.activityInfo.loadLabel(packageManager).toString();
            themeInfo.packageName = resolveInfo.activityInfo.packageName;
            // The cache file is named after the app label, not the package, so a label "Ocean"
            // gives rootDir + "Cache/Ocean.jpg".
            themeInfo.cachePath = WallpaperStoreHelper.rootDir + "Cache/" + themeInfo.name + ".jpg";
            this.themes.add(themeInfo);
        }
    }

    /**
     * Looks up the string resource "theme_wallpaper" in the theme package and uses its value as
     * the name of a drawable in that package. It then writes that drawable's raw bytes to
     * cachePath. A zero id from either lookup, or any exception, returns false.
     */
    private boolean extractWallpaper(ThemeInfo themeInfo) {
        InputStream inputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // A package that is not installed throws here and ends as false.
            Resources resources = this.activity.createPackageContext(themeInfo.packageName, Context.CONTEXT_IGNORE_SECURITY).getResources();
            int resId = resources.getIdentifier("theme_wallpaper", "string", themeInfo.packageName);
            if (resId <= 0) {
                return false;
            }

            String wallpaperName = resources.getString(resId);
            resId = resources.getIdentifier(wallpaperName, "drawable", themeInfo.packageName);
            if (resId <= 0) {
                return false;
            }

            inputStream = resources.openRawResource(resId);
            fileOutputStream = new FileOutputStream(new File(themeInfo.cachePath));
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            // Copies one byte at a time while available() reports at least 1024 bytes. available()
            // is only an estimate, so the second loop is what reads on to -1 and makes the copy
            // complete.
            while (inputStream.available() >= 1024) {
                bufferedOutputStream.write(inputStream.read());
            }

            while (true) {
                int read = inputStream.read();
                if (read == -1) {
                    break;
                }

                bufferedOutputStream.write(read);
            }

            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            // The buffered stream is closed before the file stream, so its pending bytes are
            // flushed into the file first.
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(bufferedOutputStream);
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Drops the reference without unregistering anything, so a later onHide skips
     * unregisterReceiver. The return value is always null.
     */
    static BroadcastReceiver clearReceiver(WallpaperLocalView view) {
        view.broadcastReceiver = null;
        return null;
    }

    private void init() {
        // Supplies the photo_grid view that onRestoreState looks up.
        LayoutInflater.from(this.activity).inflate(R.layout.play_wallpaper_online_view, this, true);
    }

    // Rebuilds the theme list from the installed launcher theme packages
    static void reloadThemes(WallpaperLocalView view) {
        // The list is cleared in place when it exists; a new list is made only on the first call.
        List<ThemeInfo> themeList = view.themes;
        if (themeList != null) {
            themeList.clear();
        } else {
            view.themes = new ArrayList<>();
        }
        try {
            PackageManager packageManager = view.activity.getPackageManager();
            // Five queries run in a fixed order, and because duplicates are skipped, that order
            // decides which label and cache path a shared package gets.
            view.addResolvedThemes(packageManager, packageManager.queryIntentActivities(new Intent("com.gau.go.launcherex.theme"), 0));
            view.addResolvedThemes(packageManager, packageManager.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), 0));
            view.addResolvedThemes(packageManager, packageManager.queryIntentActivities(new Intent("com.super.launcher.themes"), 0));
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("com.fede.launcher.THEME_ICONPACK");
            view.addResolvedThemes(packageManager, packageManager.queryIntentActivities(intent, 0));
            Intent intent2 = new Intent("android.intent.action.MAIN");
            intent2.addCategory("com.anddoes.launcher.THEME");
            view.addResolvedThemes(packageManager, packageManager.queryIntentActivities(intent2, 0));
        } catch (Exception | OutOfMemoryError e) {}
    }

    // Copies each theme's wallpaper to the cache and imports it
    static void importThemeWallpapers(WallpaperLocalView view) {
        // themes must already be built by reloadThemes; a null list throws here.
        boolean updated = false;
        for (ThemeInfo themeInfo : view.themes) {
            // The && skips the import when extraction failed, so no stale or missing cache file is
            // imported.
            if (view.extractWallpaper(themeInfo) && WallpaperCropperActivity.importWallpaper(view.activity, Uri.fromFile(new File(themeInfo.cachePath)), true)) {
                updated = true;
            }
        }
        // One broadcast covers the whole batch, and none is sent when nothing was imported.
        if (updated) {
            view.activity.sendBroadcast(new Intent("action_theme_install_update"));
        }
    }

    /**
     * Mode 0 launches this app's WallpaperPickerActivity explicitly, and mode 1 shows the system
     * chooser for SET_WALLPAPER. Any other mode does nothing.
     */
    static void openWallpaperPicker(WallpaperLocalView view) {
        int mode = SettingData.getWallpaperPickerMode(view.activity);
        if (mode == 0) {
            Intent intent = new Intent("android.intent.action.SET_WALLPAPER");
            intent.setComponent(new ComponentName(view.activity.getPackageName(), WallpaperPickerActivity.class.getName()));
            view.activity.startActivity(intent);
            return;
        }
        if (mode == 1) {
            Intent intent = new Intent("android.intent.action.SET_WALLPAPER");
            Activity activity = view.activity;
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.select_wallpaper)));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent recvData) {
        // Request 1 with RESULT_OK. A null intent returns without calling super.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (recvData == null) {
                return;
            }

            // "finish" is the order WallpaperViewPagerActivity returns with RESULT_OK, and it
            // closes this whole activity.
            if (recvData.getStringExtra("order") != null && recvData.getStringExtra("order").equals("finish")) {
                this.activity.finish();
            }
            else {
                if (recvData.getData() == null) {
                    super.onActivityResult(requestCode, resultCode, recvData);
                    return;
                }

                // A returned image is sent to the cropper under request code 1, so the cropper's
                // own result comes back through this same branch.
                Intent intent = new Intent(this.activity, WallpaperCropperActivity.class);
                intent.setData(recvData.getData());
                this.activity.startActivityForResult(intent, 1);
            }

            super.onActivityResult(requestCode, resultCode, recvData);
            return;
        }

        super.onActivityResult(requestCode, resultCode, recvData);
    }

    @Override
    public final void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);
        // Registration must come before the background load starts, so a broadcast sent by that
        // load is not missed.
        this.activity.registerReceiver(this.broadcastReceiver, new IntentFilter("action_theme_install_update"));
        new Thread(new LoadThemesTask(this)).start();
        this.cachedNames = WallpaperStoreHelper.getCachedNames();
        this.colorDrawable = new ColorDrawable(Color.parseColor("#55666666"));
        // Relies on init having inflated the layout in the constructor; without it this lookup
        // returns null and setAdapter throws.
        this.gridView = (GridView) this.findViewById(R.id.photo_grid);
        this.adapter = new WallpaperLocalAdapter(this);
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(this.itemClickListener);
        this.gridView.setOnItemLongClickListener(this.itemLongClickListener);
    }

    @Override
    protected final void onHide() {
        super.onHide();
        BroadcastReceiver receiver = this.broadcastReceiver;
        if (receiver != null) {
            // Unregistering the same receiver twice throws IllegalArgumentException, which the
            // null check and reset below prevent.
            this.activity.unregisterReceiver(receiver);
            this.broadcastReceiver = null;
        }
    }
}
