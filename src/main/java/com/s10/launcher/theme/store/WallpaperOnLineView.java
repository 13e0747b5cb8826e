/*
 * Shows the online wallpaper list as a grid, filled from the config string that
 * WallpaperStoreHelper has saved. onRestoreState must run first to find the grid. The first onShow
 * builds the list and a new adapter and stops any old one. reload refills the same list and
 * notifies the adapter, while onHide stops the adapter and empties the list. Tapping an item opens
 * WallpaperViewPagerActivity with the item view's tag as "wallpaper_data".
 */
package com.s10.launcher.theme.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.s10.launcher.theme.store.data.WallpaperData;
import com.s10.launcher.theme.store.util.WallpaperStoreHelper;
import com.s10launcher.galaxy.launcher.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
*@ClassName WallpaperOnLineView
*
*/
public class WallpaperOnLineView extends TabView implements AdapterView.OnItemClickListener {
    private Context context;
    private List<WallpaperData> themes;
    private GridView gridView;
    private WallpaperOnlineAdapter adapter;
    /**
     * Starts true; onShow and onHide both set it false, so only the first onShow builds an
     * adapter, and after onHide only reload refills the list.
     */
    private boolean needsLoad;

    public WallpaperOnLineView(Context context) {
        super(context);
        this.needsLoad = true;
        this.context = context;

        this.init();
    }

    public WallpaperOnLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.needsLoad = true;
        this.context = context;

        this.init();
    }

    public WallpaperOnLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.needsLoad = true;
        this.context = context;

        this.init();
    }

    private void init() {
        LayoutInflater.from(this.context).inflate(R.layout.play_wallpaper_online_view, this, true);
    }

    /**
     * Empties the list in place, or creates it on first use, then fills it from the saved config.
     */
    private void resetList() {
        if (this.themes != null) {
            this.themes.clear();
        }
        else {
            this.themes = new ArrayList<>();
        }

        this.loadThemeList();
    }

    /**
     * Missing or empty saved data leaves themes as the emptied list. Otherwise the list is filled
     * in place, so an adapter built earlier shows the new entries.
     */
    private void loadThemeList() {
        String savedData = WallpaperStoreHelper.getSavedConfig(this.context);
        if (savedData == null || savedData.length() == 0) {
            return;
        }

        this.themes.addAll(WallpaperStoreHelper.loadThemes(savedData));
    }

    @Override
    public final void onShow() {
        super.onShow();
        if (this.needsLoad) {
            this.resetList();
            if (this.adapter != null) {
                // The old adapter is stopped before it is replaced.
                this.adapter.stop();
            }

            this.adapter = new WallpaperOnlineAdapter(this.context, this.themes);
            this.gridView.setAdapter(this.adapter);
            this.needsLoad = false;
        }
    }

    @Override
    public final void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);
        this.gridView = (GridView) this.findViewById(R.id.photo_grid);
        this.gridView.setOnItemClickListener(this);
    }

    @Override
    public final void onHide() {
        super.onHide();
        this.needsLoad = false;
        // Assumes onShow already ran; otherwise themes and adapter are null and this throws.
        this.themes.clear();
        this.adapter.stop();
    }

    @Override
    public final void reload() {
        this.resetList();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this.getContext(), WallpaperViewPagerActivity.class);
        // The tapped view's tag must be Serializable, or the cast throws.
        intent.putExtra("wallpaper_data", ((Serializable) view.getTag()));
        ((Activity) this.getContext()).startActivityForResult(intent, 1);
    }
}
