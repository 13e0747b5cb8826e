/*
 * Shows installed apps as checkable grid pages and keeps the user's choice in selectedComponents.
 * The hosting activity fills that set and then calls loadApps, which builds the apps list with
 * checked apps first and computes pageCount. The posted runnable triggers syncPages, which creates
 * one SimpleCellLayout per page, and syncPageItems, which fills each page from apps and the set.
 * Taps on cells reach onClick, which toggles the set up to selectLimit.
 */
package com.s10.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.s10launcher.galaxy.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;

class SimpleAllAppsView extends PagedView implements View.OnClickListener {
    /**
     * Read by each cell for its label text size.
     */
    AppDrawerSettings settings;
    /**
     * Entries in display order; populatePage reads page * cells-per-page onward for each page.
     */
    ArrayList apps;
    /**
     * Set by loadApps; syncPages creates exactly this many pages.
     */
    int pageCount;
    LauncherModel model;
    /**
     * Insertion-ordered so getSelectedComponents returns apps in the order they were preselected
     * or checked; its size is what selectLimit caps.
     */
    LinkedHashSet<ComponentName> selectedComponents;
    /**
     * Default high cap; the activity overwrites it in widget mode before any tap.
     */
    int selectLimit = 1000;

    public SimpleAllAppsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleAllAppsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);

        // Without a settings provider the hosting activity is finished and settings, model and the
        // selection set stay null; the cast assumes the view was inflated in an Activity.
        LauncherComponents launchComponents = LauncherComponents.get(context);
        SettingsProvider provider = launchComponents.getSettingsProvider();
        if (provider == null) {
            Activity activity = (Activity) context;
            activity.finish();
            return;
        }
        settings = provider.getAppDrawerSettings();
        model = launchComponents.getLauncherModel();
        setAlwaysDrawnWithCacheEnabled(false);

        selectedComponents = new LinkedHashSet<ComponentName>();
    }

    /**
     * For -100 and -101 it copies the model's entries, removes the selected ones, sorts the rest
     * by name and puts the selected ones, also sorted by name, at the front, so checked apps lead
     * the first page.
     */
    public final void loadApps(int selectionType) {
        ArrayList subList = null;
        switch (selectionType) {
            case -200:
            case -101:
            case -100:
                subList = (ArrayList) model.appData.entries.clone();
                // Apps that are already selected are shown first
                ArrayList hidden = new ArrayList();
                // Selected entries are gathered from the copy before prepareAppList and the
                // removal, so they can be put back at the front afterwards.
                for (int i = 0; i < subList.size(); i++) {
                    AppEntry app = (AppEntry) subList.get(i);
                    if (selectedComponents.contains(app.componentName)) {
                        hidden.add(app);
                    }
                }
                Launcher.prepareAppList(getContext(), subList);
                // -200 hands the list to setupAllAppsList and skips removing the selected entries.
                boolean isAllApps = (selectionType == -200);
                if (isAllApps) {
                    Launcher.setupAllAppsList(subList);
                } else {
                    ArrayList<ComponentName> select = getSelectedComponents();
                    ArrayList deleteList = new ArrayList();
                    for (AppEntry key : (ArrayList<AppEntry>) subList) {
                        for (int i = 0; i < select.size(); i++) {
                            // compareTo equal to 0 matches components by package and class name
                            // rather than by object identity.
                            if (select.get(i).compareTo(key.componentName) == 0) {
                                deleteList.add(key);
                                break;
                            }
                        }
                    }
                    subList.removeAll(deleteList);
                    deleteList.clear();
                }
                Collections.sort(subList, LauncherModel.getAppNameComparator());
                if (hidden.size() > 0) {
                    Collections.sort(hidden, LauncherModel.getAppNameComparator());
                    subList.addAll(0, hidden);
                }
                break;
        }

        apps = subList;
        boolean isLandscape = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        // 4 columns by 4 rows in portrait, 4 by 3 in landscape, 7 by 4 on tablets; these must
        // match SimpleCellLayout's grid or pages would split at different points.
        int cols = isLandscape ? 4 : 4, rows = isLandscape ? 3 : 4;
        if (getResources().getBoolean(R.bool.is_tablet)) {
            cols = 7;
            rows = 4;
        }
        // Example: 37 apps on a 4 by 4 grid give ceil(37 / 16) = 3 pages; an empty list gives 0
        // pages.
        pageCount = (int) Math.ceil((float) apps.size() / (cols * rows));

        int padding = getResources().getDimensionPixelSize(R.dimen.apps_select_view_padding);
        setPadding(padding, padding, padding, padding);
        setPageSpacing(padding);
        // View.post defers the rebuild to the message queue, after this call or after attachment
        // if the view is not yet attached.
        post(new Runnable() {
            @Override
            public void run() {
                setDataIsReady();
                invalidatePageData();
            }
        });
    }

    /**
     * Copies the set into a new list in insertion order, so callers can change the list without
     * changing the selection.
     */
    public final ArrayList<ComponentName> getSelectedComponents() {
        ArrayList<ComponentName> components = new ArrayList<ComponentName>();
        Iterator<ComponentName> iter = selectedComponents.iterator();
        while (iter.hasNext()) {
            components.add(iter.next());
        }
        return components;
    }

    @Override
    protected PageIndicator.PageIndicatorMarker getPageIndicatorMarker(int pageIndex) {
        // Every page gets the same marker drawable whatever pageIndex is.
        return new PageIndicator.PageIndicatorMarker(R.drawable.ic_pageindicator_current_night);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View indicator = getPageIndicator();
        if (indicator != null) {
            // Sets a 5 dp top margin on the page indicator.
            int margin = DisplayUtils.dpToPx(5.0f, getResources().getDisplayMetrics());
            ((ViewGroup.MarginLayoutParams) indicator.getLayoutParams()).topMargin = margin;
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        super.onChildViewAdded(parent, child, false);
    }

    /**
     * Pages come from syncPages, so each is a SimpleCellLayout; it rebuilds its cells from apps
     * and the current selection.
     */
    @Override
    public void syncPageItems(int page, boolean immediate) {
        ((SimpleCellLayout) getPageAt(page)).populatePage(page);
    }

    @Override
    public void syncPages() {
        // Old pages are dropped before pageCount fresh ones are added, so a reload does not keep
        // stale pages.
        removeAllViews();

        PagedView.PagedViewLayoutParams lp = new PagedView.PagedViewLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Context context = getContext();
        for (int i = 0; i < pageCount; ++i) {
            addView(new SimpleCellLayout(context, this), lp);
        }
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with an AppEntry change the selection; unchecking always works,
        // checking past selectLimit is refused with a toast. Example: with limit 3 and three apps
        // checked, a fourth tap shows the message and the cell's check is reverted.
        Object tag = v.getTag();
        boolean selResult = true;
        if (tag instanceof AppEntry) {
            AppEntry entry = (AppEntry) tag;
            ComponentName key = entry.componentName;
            if (selectedComponents.contains(key)) {
                selectedComponents.remove(key);
            } else {
                if (selectedComponents.size() >= selectLimit) {
                    String msg = getContext().getString(
                            R.string.app_select_limit,
                            selectLimit);
                    selResult = false;
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    selectedComponents.add(key);
                }
            }
            // revertChecked brings a refused cell's checked look back in line with the set.
            if (!selResult && v instanceof CellView) {
                ((CellView) v).revertChecked();
            }
        }
    }
}
