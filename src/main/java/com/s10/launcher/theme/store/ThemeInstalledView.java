/*
 * Shows the installed-themes tab as a grid and applies the theme a user picks. loadThemes builds
 * one list in three passes: built-in entries chosen by the theme tab style, packages answering
 * five external theme intents, then store themes whose folder exists in the theme directory.
 * positionByPackage maps each package to its list index so the applied entry can be unmarked
 * later. onRestoreState must run first, since it finds the grid and creates the map and handler
 * that onShow and applyTheme use. onShow loads once per show and onHide clears everything. A tap
 * opens an apply/uninstall dialog, and applyTheme either broadcasts and saves a store theme at
 * once or defers other themes 100 ms through the handler.
 */
package com.s10.launcher.theme.store;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.s10.analytics.EventLogger;
import com.s10.launcher.LauncherApplication;
import com.s10.launcher.LauncherFlags;
import com.s10.launcher.dialog.ThemeChooseDialog;
import com.s10.launcher.setting.data.LauncherSettings;
import com.s10.launcher.theme.store.model.ThemeInfo;
import com.s10.launcher.theme.store.config.ThemeConfigService;
import com.s10.launcher.util.LauncherUtils;
import com.s10.launcher.util.StoragePaths;
import com.s10launcher.galaxy.launcher.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeInstalledView extends TabView implements AdapterView.OnItemClickListener {

    public static String installedAction = "s10_launcheraction_installed_theme";

    /**
     * True when the next onShow must rebuild the list; cleared after a load and set again by
     * onHide.
     */
    private boolean needsLoad = true;

    private ThemeGridAdapter adapter;

    private GridView gridView;

    /**
     * Grid contents in display order, and each entry's index here is what positionByPackage
     * stores. loadThemes refills this same list object rather than replacing it, so reload can
     * just notify the adapter built over it.
     */
    List<ThemeInfo> themes;

    /**
     * Created in onRestoreState; applyTheme posts the deferred apply of non-store themes to it.
     */
    Handler handler;

    /**
     * Package name to index in themes. Built-ins and intent-found themes also carry that index as
     * their position; store themes get the index they are appended at.
     */
    HashMap<String, Integer> positionByPackage;

    /**
     * Package of the theme marked as applied; compared by isApplied while loading and replaced by
     * applyTheme for store themes.
     */
    String appliedPackage;

    private ProgressDialog progressDialog;

    /**
     * When true, loadWallpaper resolves the wallpaper but does not set it and returns false.
     */
    boolean skipWallpaper = false;

    Context context;

    public ThemeInstalledView(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
    }

    public ThemeInstalledView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
    }

    public ThemeInstalledView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflateLayout();
    }

    /**
     * Turns each resolved activity into a ThemeInfo labelled with its activity label and appends
     * it unless some entry already has that package name, so built-ins and earlier queries win.
     * position is the list size before the add, so it equals the entry's index; e.g. with four
     * entries present, a new package gets position 4 and map value 4.
     */
    private void addThemesFrom(PackageManager packageManager, List<ResolveInfo> resolved) {
        for (int i = 0; i < resolved.size(); i++) {
            final ResolveInfo ri = resolved.get(i);
            final ThemeInfo theme = new ThemeInfo();
            theme.packageName = ri.activityInfo.packageName;
            theme.name = ri.activityInfo.loadLabel(packageManager).toString();
            theme.applied = isApplied(theme.packageName);
            theme.position = themes.size();
            boolean alreadyAdded = false;
            for (ThemeInfo addedThemes : themes) {
                if (TextUtils.equals(addedThemes.packageName, theme.packageName)) {
                    alreadyAdded = true;
                    break;
                }
            }
            if (!alreadyAdded) {
                themes.add(theme);
                positionByPackage.put(theme.packageName, theme.position);
            }
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null package matches while appliedPackage
     * is still null.
     */
    private boolean isApplied(String packageName) {
        return TextUtils.equals(packageName, appliedPackage);
    }

    private void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.theme_list_view, this, true);
    }

    /**
     * Each new entry takes the current list size as its position, so positions stay equal to list
     * indexes for built-ins and intent-found packages.
     */
    private void loadThemes() {
        if (themes == null)
            themes = new ArrayList<>();
        else
            themes.clear();

        if (positionByPackage == null)
            positionByPackage = new HashMap<>();
        else
            positionByPackage.clear();
        ThemeInfo ti;
        int themeTabStyle = LauncherSettings.getThemeTabStyle(context);
        Log.e("kk_ThemeInstalledView", "themeTabStyle = " + themeTabStyle);
        // Styles 0 and 1 add the L, N and native entries. Style 2 adds the S entry and falls
        // through to style 3's S unity, N and native entries, giving four; style 3 alone gives
        // three. Any other style adds no built-ins.
        switch (themeTabStyle) {
            case 0:
            case 1:

                // Theme for Android L
                ti = new ThemeInfo();
                ti.name = String.format(context.getString(R.string.android_l_theme), "S10");
                ti.packageName = "com.s10.launcher.androidL";
                ti.applied = isApplied(ti.packageName);
                ti.position = themes.size();
                positionByPackage.put(ti.packageName, ti.position);
                themes.add(ti);

                // Theme for Android N
                ti = new ThemeInfo();
                ti.name = context.getString(R.string.android_n_theme);
                ti.packageName = "com.s10.launcher.androidN_1";
                ti.applied = isApplied(ti.packageName);
                ti.position = themes.size();
                positionByPackage.put(ti.packageName, ti.position);
                themes.add(ti);

                // Theme for Native
                ti = new ThemeInfo();
                ti.name = context.getString(R.string.native_theme);
                ti.packageName = "native";
                ti.applied = isApplied(ti.packageName);
                ti.position = themes.size();
                positionByPackage.put(ti.packageName, ti.position);
                themes.add(ti);
                break;

            case 2:
                // Theme for Android S
                ti = new ThemeInfo();
                ti.name = String.format(context.getString(R.string.android_S8_theme), "S10");
                ti.packageName = "com.s10.launcher.android.S";
                ti.applied = isApplied(ti.packageName);
                ti.position = themes.size();
                themes.add(ti);
                positionByPackage.put(ti.packageName, ti.position);
                // fall through
            case 3:
                ti = new ThemeInfo();
                ti.name = String.format(context.getString(R.string.android_S8_theme_unity), "S10");
                ti.packageName = "com.s10.launcher.android.S.unity";
                ti.applied = isApplied(ti.packageName);
                ti.position = themes.size();
                themes.add(ti);
                positionByPackage.put(ti.packageName, ti.position);

                ti = new ThemeInfo();
                ti.name = context.getString(R.string.android_n_theme);
                ti.packageName = "com.s10.launcher.androidN_1";
                ti.applied = isApplied(ti.packageName);
                ti.position = themes.size();
                themes.add(ti);
                positionByPackage.put(ti.packageName, ti.position);

                // Theme for Native
                ti = new ThemeInfo();
                ti.name = context.getString(R.string.native_theme);
                ti.packageName = "native";
                ti.applied = isApplied(ti.packageName);
                ti.position = themes.size();
                themes.add(ti);
                positionByPackage.put(ti.packageName, ti.position);
                break;

            default:
                break;
        }
        // Each query's results are deduplicated against everything added so far. A failure or
        // out-of-memory error is only logged, so entries added before it stay and the store pass
        // still runs.
        try {
            final PackageManager packageManager = context.getPackageManager();

            Intent goLauncher = new Intent("com.gau.go.launcherex.theme");
            addThemesFrom(packageManager, packageManager.queryIntentActivities(goLauncher, 0));

            Intent adWhomePackage = new Intent("org.adw.launcher.THEMES");
            addThemesFrom(packageManager, packageManager.queryIntentActivities(adWhomePackage, 0));

            Intent superLauncherPackage = new Intent("com.super.launcher.themes");
            addThemesFrom(packageManager, packageManager.queryIntentActivities(superLauncherPackage, 0));

            Intent fedeIconPack = new Intent(Intent.ACTION_MAIN);
            fedeIconPack.addCategory("com.fede.launcher.THEME_ICONPACK");
            addThemesFrom(packageManager, packageManager.queryIntentActivities(fedeIconPack, 0));

            Intent anddoesTheme = new Intent(Intent.ACTION_MAIN);
            anddoesTheme.addCategory("com.anddoes.launcher.THEME");
            addThemesFrom(packageManager, packageManager.queryIntentActivities(anddoesTheme, 0));
        } catch (Exception e) {
            EventLogger.logEvent(context, "ThemeStore", "ex_initThemeData");
        } catch (OutOfMemoryError oom) {
            EventLogger.logEvent(context, "ThemeStore", "oom_initThemeData");
        }
        String configVersion = null;
        try {
            // A failed read counts as no config, so store themes are skipped.
            configVersion = ThemeConfigService.readCachedConfig();
        } catch (Exception e) {
        }
        // Store themes come from the cached config and are listed only when a folder named after
        // the display name without spaces exists in the theme directory, as applyTheme uses it.
        if (configVersion != null) {
            List<ThemeInfo> themeInfoList = new ArrayList<ThemeInfo>();
            try {
                JSONObject version = new JSONObject(configVersion);
                // This local array shadows the field, which is why the code after the loop writes
                // through this.themes.
                JSONArray themes = version.getJSONArray("themes");
                for (int i = 0; i < themes.length(); i++) {
                    JSONObject theme = themes.getJSONObject(i);
                    ThemeInfo t = new ThemeInfo();
                    t.packageName = theme.optString("package_name");
                    boolean isChinese = LauncherUtils.isChineseLocale();
                    t.name = theme.optString(isChinese ? "theme_name_cn" : "theme_name_en");
                    t.themeDir = LauncherSettings.themeDirectory;
                    t.previewUrl = theme.optString("theme_preview");
                    t.newHotTag = theme.optInt("new_hot_tag");
                    t.apkUrl = theme.optString("apk_url");
                    t.isStoreTheme = true;
                    t.applied = isApplied(t.packageName);
                    // Removing spaces gives the folder name, e.g. "Blue Sky" looks for
                    // themeDirectory + "BlueSky"; the folder's modification time is kept for the
                    // sort below.
                    String currentTheme = t.name.replace(" ", "").trim();

                    File f = new File(t.themeDir + currentTheme);
                    if (f.exists()) {
                        long lastModify = f.lastModified();
                        t.lastModified = lastModify;
                        themeInfoList.add(t);
                    }
                }
                
                // Store themes are sorted as a batch and only then appended, so they always follow
                // the other entries, and a parse error anywhere in the array appends none of them.
                Collections.sort(themeInfoList, new ThemeDateComparator(this));

                for (int z = 0; z < themeInfoList.size(); z++) {
                    // The map gets the index the entry is about to take in this.themes.
                    positionByPackage.put(themeInfoList.get(z).packageName, this.themes.size());
                    ThemeInfo tf = themeInfoList.get(z);
                    this.themes.add(tf);
                }

                themeInfoList.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Also notifies the adapter so the changed applied flags are redrawn.
     */
    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        notifyAdapter();
    }

    /**
     * The old adapter is released before a new one is built over the freshly loaded list.
     */
    @Override
    protected final void onShow() {
        super.onShow();
        // Loads only once per needsLoad; onHide sets it again, so the next show reloads the list
        // that onHide cleared.
        if (needsLoad) {
            loadThemes();
            if (adapter != null)
                adapter.release();
            adapter = new ThemeGridAdapter(context, themes);
            gridView.setAdapter(adapter);
            needsLoad = false;
        }
    }

    /**
     * Invoked to facilitate applying a theme.
     * 
     * @param position
     *            selected position in grid
     */
    public final void applyTheme(int position) {
        // Nothing to do for an out-of-range position or an already applied theme
        if (themes.size() - 1 < position) {
            return;
        }
        ThemeInfo themeInfo = themes.get(position);
        if (themeInfo.applied) {
            return;
        }
        // The progress dialog is shown for both paths; for a store theme without a wallpaper file
        // it is dismissed straight away.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.applying_theme));
        progressDialog.show();
        if (themeInfo.isStoreTheme) {
            // When the applied package has no mapped index, no entry is marked applied.
            if (positionByPackage.get(appliedPackage) != null) {
                themes.get(positionByPackage.get(appliedPackage)).applied = false;
            }
            // The new package is recorded and flagged before the broadcast, so the next adapter
            // refresh marks it.
            appliedPackage = themeInfo.packageName;
            themeInfo.applied = true;
            String s10ThemeName = themeInfo.name;

            // The broadcast carries the display name both as file name and as theme name.
            final Intent intent = new Intent("com.s10.launcher.ACTION_APPLY_THEME");
            intent.putExtra("EXTRA_THEME_FILE_NAME", s10ThemeName);
            intent.putExtra("EXTRA_THEME_PKG", themeInfo.packageName);
            intent.putExtra("EXTRA_THEME_NAME", themeInfo.name);
            context.sendBroadcast(intent);
            String themeName = themeInfo.name.replace(" ", "").trim();
            // The wallpaper path is the space-stripped folder plus wallpaper.jpg; when the file
            // exists it is loaded on the thread pool, otherwise the progress dialog is closed
            // here.
            String pageWp = LauncherSettings.themeDirectory + themeName + "/wallpaper.jpg";
            if (StoragePaths.fileExists(pageWp)) {
                new WallpaperLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
                        pageWp
                });
            } else {
                dismissProgress();
            }
            // Choosing the N theme forces the clip layout. Leaving the N theme while clip is
            // active switches to grid2 if either grid flag is set, otherwise keeps clip; other
            // moves leave the layout alone. This reads the saved theme package, so it must run
            // before setThemePackage below overwrites it.
            if (TextUtils.equals("com.s10.launcher.androidN_1", themeInfo.packageName)) {
                LauncherSettings.setLayoutStyle(context, "clip");
            } else if (TextUtils.equals(LauncherSettings.getThemePackage(context), "com.s10.launcher.androidN_1")
                    && TextUtils.equals(LauncherSettings.getLayoutStyle(context), "clip")) {
                LauncherSettings.setLayoutStyle(context, (LauncherFlags.prefersGridStyle || LauncherFlags.forcesGridStyle) ? "grid2" : "clip");
            }
            // Settings keep the space-stripped folder name as file name and the display name as
            // theme name.
            LauncherSettings.setThemeFileName(context, themeName);
            LauncherSettings.setThemeName(context, themeInfo.name);
            LauncherSettings.setThemePackage(context, themeInfo.packageName);
        } else { // general case
            // Non-store themes are applied 100 ms later by DelayedApplyTask through the handler,
            // which exists only after onRestoreState has run.
            handler.postDelayed(new DelayedApplyTask(this, position), 100l);
        }
    }

    /**
     * Must run before onShow and applyTheme: it wires the grid's click listener and creates the
     * map and handler they use.
     */
    @Override
    protected final void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);
        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(this);
        positionByPackage = new HashMap<String, Integer>();
        handler = new RefreshHandler(this);
    }

    @Override
    public final void setSelectedPackage(String packageName) {
        // A null package falls back to this app's own package name, the same name onItemClick uses
        // to hide the uninstall option; the superclass still gets the original argument.
        appliedPackage = packageName;
        if (appliedPackage == null) {
            appliedPackage = context.getPackageName();
        }
        super.setSelectedPackage(packageName);
    }

    @Override
    protected final void onHide() {
        super.onHide();
        // Releasing the adapter and emptying the list and map leaves nothing to apply until the
        // next onShow reloads.
        needsLoad = true;
        adapter.release();
        themes.clear();
        positionByPackage.clear();
    }

    /**
     * Looks up a string resource named theme_wallpaper in the other package, uses its value as a
     * drawable name in that package, and sets that drawable as wallpaper. Returns true only when
     * it was set; a missing resource, skipWallpaper or any exception gives false.
     */
    protected final boolean loadWallpaper(String packageName) {
        try {
            Context packageContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            final Resources resources = packageContext.getResources();
            int theme_wallpaper_id = resources.getIdentifier("theme_wallpaper", "string", packageName);
            if (theme_wallpaper_id > 0) {
                int wallpaperId = resources.getIdentifier(resources.getString(theme_wallpaper_id), "drawable", packageName);
                if (wallpaperId > 0 && !skipWallpaper) {
                    LauncherUtils.setWallpaper(LauncherApplication.getInstance(), resources, wallpaperId);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike onShow, reloads regardless of needsLoad and keeps the current adapter, only notifying
     * it.
     */
    @Override
    public final void reload() {
        loadThemes();
        notifyAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the list end open no dialog but are still logged below.
        if (this.themes.size() - 1 >= position) {
            ThemeChooseDialog themeChooseDialog = new ThemeChooseDialog(context);
            String themePackageName = themes.get(position).packageName;
            String themeName = themes.get(position).name;
            ListView listView = new ListView(context);
            List<String> stringList = new ArrayList<>();
            stringList.add(context.getString(R.string.theme_apply));
            // Apply is always the first option; uninstall is added only when the theme's package
            // differs from this app's own package.
            if (!TextUtils.equals(context.getPackageName(), themePackageName)) {
                stringList.add(context.getString(R.string.theme_uninstall));
            }

            listView.setAdapter(new ThemeChooseAdapter(context, stringList));
            themeChooseDialog.setContent(listView);
            listView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.theme_install_choose_list_wigth);

            listView.setOnItemClickListener(new ChooseItemClickListener(this, position, themePackageName, themeName, themeChooseDialog));

            themeChooseDialog.show();
        }
        EventLogger.logEvent(context, "ThemeStore", "installedTab_" + "clickPosition: " + position);
    }
}
