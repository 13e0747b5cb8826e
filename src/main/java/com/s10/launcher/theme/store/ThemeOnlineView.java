/*
 * Shows store themes from the cached config that are not yet on the device, in a shuffled grid,
 * and offers to download the one tapped. onRestoreState must run before onShow, since it finds the
 * grid. onShow rebuilds the list once per show and, when the list is empty, broadcasts that a
 * loading progress should appear; reload rebuilds it and broadcasts that the progress should go.
 * onHide empties the list and marks it for reload.
 */
package com.s10.launcher.theme.store;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.s10.analytics.EventLogger;
import com.s10.launcher.dialog.ThemeDialogBuilder;
import com.s10.launcher.theme.store.model.ThemeInfo;
import com.s10.launcher.theme.store.download.StoreFileUtils;
import com.s10.launcher.theme.store.config.ThemeConfigService;
import com.s10.launcher.util.LauncherUtils;
import com.s10.launcher.setting.data.LauncherSettings;
import com.s10launcher.galaxy.launcher.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeOnlineView extends TabView implements AdapterView.OnItemClickListener {

    public static String onlineAction = "s10_launcheraction_uninstalled_theme";

    /**
     * True when the next onShow must rebuild the list; set again by onHide.
     */
    private boolean needsLoad = true;

    private ThemeGridAdapter adapter;

    private GridView gridView;

    private List<ThemeInfo> themes;

    private Context context;

    /**
     * Counter for positions handed out by fetchThemes; it is never reset, so positions keep
     * growing across reloads, e.g. five themes get 0 to 4 on the first load and 5 to 9 on the
     * next.
     */
    private int nextPosition = 0;

    public ThemeOnlineView(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
    }

    public ThemeOnlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
    }

    public ThemeOnlineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.theme_list_view, this, true);
    }

    /**
     * Clears the list in place so an adapter built over it sees the new contents, then refills it.
     */
    private void resetThemes() {
        if (themes == null) {
            themes = new ArrayList<ThemeInfo>();
        } else {
            themes.clear();
        }
        fetchThemes();
    }

    private void fetchThemes() {
        String configVersion = null;
        try {
            configVersion = ThemeConfigService.readCachedConfig();
        } catch (Exception e) {
        }
        // No cached config leaves the list empty, which onShow answers with a progress broadcast.
        if (configVersion == null) {
            return;
        }

        ArrayList<ThemeInfo> themesList = new ArrayList<ThemeInfo>();
        try {
            JSONObject version = new JSONObject(configVersion);
            JSONArray themes = version.getJSONArray("themes");
            for (int i = 0; i < themes.length(); i++) {
                JSONObject theme = themes.getJSONObject(i);
                ThemeInfo info = new ThemeInfo();
                info.packageName = theme.optString("package_name");
                boolean isChinese = LauncherUtils.isChineseLocale();
                info.name = theme.optString(isChinese ? "theme_name_cn" : "theme_name_en");
                info.themeDir = LauncherSettings.themeDirectory;
                info.previewUrl = theme.optString("theme_preview");
                info.newHotTag = theme.optInt("new_hot_tag");
                info.apkUrl = theme.optString("apk_url");
                info.isStoreTheme = true;
                // The package name past its first 19 characters names the local folder; an entry
                // with a shorter name is skipped.
                if (info.packageName.length() < 19) {
                    continue;
                }
                String packageName = info.packageName.substring(19);
                // An entry is listed only when that folder is missing, so themes already present
                // locally stay off this tab. E.g. a 25-character package name keeps its last 6
                // characters as the folder name.
                File f = new File(info.themeDir + packageName);
                if (!f.exists()) {
                    info.position = nextPosition++;
                    themesList.add(info);
                }
            }

            // Entries are appended only after the whole array has parsed, so a parse error adds
            // none of them.
            for (ThemeInfo t : themesList) {
                this.themes.add(t);
            }

            // The whole list is shuffled after appending, so an entry's position no longer matches
            // its list index.
            Collections.shuffle(this.themes);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onShow() {
        super.onShow();
        if (needsLoad) {
            resetThemes();
            if (adapter != null) {
                adapter.release();
            }
            adapter = new ThemeGridAdapter(context, themes);
            // Online mode and the online column count are set each time a new adapter is built.
            adapter.enableOnlineMode();
            gridView.setNumColumns(context.getResources().getInteger(R.integer.theme_grid_columns_online));
            gridView.setAdapter(adapter);
            // An empty list asks a receiver to show a loading progress; reload later sends false
            // for the same extra.
            if (themes == null || themes.size() == 0) {
                Intent it = new Intent("com.s10launcher.galaxy.launcherupdate_loading_progress_action");
                it.putExtra("extra_show_progress", true);
                context.sendBroadcast(it);
            }
            needsLoad = false;
        }

    }

    @Override
    protected final void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);
        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(this);
    }

    /**
     * The StoreFileUtils task runs on the thread pool, so fetching the URL into destFile happens
     * off the calling thread.
     */
    protected final void downloadTheme(String themeFileUrl, String destFile) {
        new StoreFileUtils(themeFileUrl, destFile, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    protected final void onHide() {
        super.onHide();
        // Marks the list for reload, then empties it and releases the adapter.
        needsLoad = true;
        if (themes != null)
            themes.clear();
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public final void reload() {
        // Rebuilds without checking needsLoad and always broadcasts false to hide the loading
        // progress, even when the list is still empty.
        resetThemes();
        Intent it = new Intent("com.s10launcher.galaxy.launcherupdate_loading_progress_action");
        it.putExtra("extra_show_progress", false);
        context.sendBroadcast(it);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ThemeInfo theme = themes.get(position);
        // Store themes open a download dialog whose positive button gets the APK URL and the theme
        // directory as destination; other themes pass their package name to a LauncherUtils
        // helper. Both events are logged either way.
        if (theme.isStoreTheme) {
            String fileUrl = theme.apkUrl;
            String destPath = theme.themeDir;
            ThemeDialogBuilder builder = new ThemeDialogBuilder(context);
            builder.setTitle(R.string.download_them_dialog_title);
            builder.setMessage(R.string.download_theme_dialog_message)
                    .setPositiveButton(R.string.download, new DownloadClickListener(this, fileUrl, destPath, builder))
                    .setNegativeButton(R.string.cancel, null).show();
        } else {
            LauncherUtils.goToPlayStore(context, theme.packageName);
        }
        EventLogger.logEvent(context, "ThemeStore", "goToPlayStore");
        EventLogger.logEvent(context, "ThemeStore", "onLineTab_" + "position: " + position);
    }

}
