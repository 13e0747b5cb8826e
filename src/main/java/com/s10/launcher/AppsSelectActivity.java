/*
 * Hosts an app picker that runs in one of two modes chosen by the start type extra. With type 201,
 * the incoming component list preselects apps, and OK returns the checked components, selection
 * type and folder id as the activity result. With type 202, startForWidget first stores the
 * widget's current app infos, onCreate reads them back and preselects those below the limit, and
 * OK merges the choice into positioned infos, saves them and broadcasts a change. The
 * SimpleAllAppsView holds the live selection set that both modes read on OK, so preselected
 * components must be added before loadApps runs.
 */
package com.s10.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.s10.customwidget.freestyle.util.FreeStyleAppInfo;
import com.s10.customwidget.freestyle.util.FreeStyleSettingData;
import com.s10launcher.galaxy.launcher.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user pick apps, either returning them as a result or storing them for a free style widget.
 */
public class AppsSelectActivity extends AppCompatActivity {

    /**
     * Start type copied from the intent; the OK handler switches on it, so a type other than 201
     * or 202 makes OK do nothing.
     */
    private int selectType;
    /**
     * Passed back unchanged in the 201 result; in mode 202 it keeps -100, so the view loads
     * through that case.
     */
    private int selectionType = -100;
    /**
     * Folder id echoed back in the result; -1 when the caller gave none.
     */
    private long folderId = -1;
    private SimpleAllAppsView appsView;

    // 这里定义 美化底牌的微件相关内容
    private int widgetId;
    /**
     * Number of widget slots: stored infos at or above this position are set aside as hidden, and
     * the view uses it to cap how many apps can be checked.
     */
    private int selectLimit;
    /**
     * Slot where newly picked apps start filling; applyWidgetSelection advances it and wraps to 0
     * after selectLimit - 1.
     */
    private int clickPosition;
    /**
     * Chooses the save flag and broadcast action in applyWidgetSelection; for any other value
     * neither save branch runs.
     */
    private String broadcastAction;

    /**
     * Stays null unless the activity was started with type 202; empty when no infos were stored.
     */
    private ArrayList<FreeStyleAppInfo> widgetAppInfos = null;
    /**
     * Stored infos beyond the limit; they are not preselected but are written back on save unless
     * the same component now holds a slot.
     */
    private ArrayList<FreeStyleAppInfo> hiddenAppInfos = new ArrayList<FreeStyleAppInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apps_selected_activity);

        appsView = (SimpleAllAppsView) findViewById(R.id.apps_content);

        Intent intent = getIntent();
        // A missing start type falls back to 201, the plain result mode.
        int startType = intent.getIntExtra("intent_start_type", 201);

        selectType = startType;
        switch (startType) {

            case 201: {
                // Components the caller wants preselected; a missing list just means nothing
                // starts checked.
                List<ComponentName> names = intent.getParcelableArrayListExtra("apps");
                selectionType = intent.getIntExtra("appSelType", -100);
                folderId = intent.getLongExtra("appDrawerFolderId", -1);
                if (names != null) {
                    for (int i = 0; i < names.size(); i++) {
                        appsView.selectedComponents.add(names.get(i));
                    }
                }
                // Runs after the set is filled because loadApps uses it to move checked apps to
                // the front.
                appsView.loadApps(selectionType);
                break;
            }

            case 202: {
                widgetId = intent.getIntExtra("intent_widget_id", -1);
                clickPosition = intent.getIntExtra("intent_widget_onclick_position", 0);
                broadcastAction = intent
                        .getStringExtra("intent_widget_broadcast_receiver_action");
                // Reads back the list startForWidget saved for this widget id, with the same true
                // flag it was written with.
                widgetAppInfos = FreeStyleSettingData.getFreeStyleAppinfoList(this,
                        widgetId, true);
                if (widgetAppInfos == null) {
                    widgetAppInfos = new ArrayList<FreeStyleAppInfo>();
                }
                if (widgetAppInfos != null) {
                    // The view must get the limit before the user can tap, since onClick compares
                    // the set size to it. Example: with limit 4, infos at positions 0 to 3 stay,
                    // and one at position 5 goes to hiddenAppInfos.
                    selectLimit = intent.getIntExtra("intent_widget_select_hight_limit", 1000);
                    appsView.selectLimit = selectLimit;
                    hiddenAppInfos.clear(); // 超出选择上限位置的应用先放到一边
                    // Hidden infos are collected first and removed in a second loop because
                    // removing from widgetAppInfos while iterating it would throw
                    // ConcurrentModificationException.
                    for (FreeStyleAppInfo appinfo : widgetAppInfos) {
                        if (appinfo.getPosition() > (selectLimit - 1)) {
                            hiddenAppInfos.add(appinfo);
                        }
                    }
                    for (FreeStyleAppInfo hiddenAppInfo : hiddenAppInfos) {
                        widgetAppInfos.remove(hiddenAppInfo);
                    }
                    for (FreeStyleAppInfo info : widgetAppInfos) {
                        appsView.selectedComponents.add(info.getComponentName());
                    }
                }
                appsView.loadApps(selectionType);
                break;
            }
        }

        // Clears the window background and makes the decor view transparent, so only the layout
        // itself draws.
        getWindow().setBackgroundDrawable(null);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        Button ok = (Button) findViewById(R.id.button_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (selectType) {
                    case 201: {
                        returnPickedApps();
                        break;
                    }
                    case 202: {
                        applyWidgetSelection();
                    }
                }
            }
        });
        Button cancel = (Button) findViewById(R.id.button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel ends with RESULT_CANCELED in both modes; in mode 202 nothing is saved or
                // broadcast.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

    }

    /**
     * Builds the mode 202 intent and saves infos under widgetId before starting, because onCreate
     * reads the list from FreeStyleSettingData, not from the intent. limit becomes selectLimit and
     * choosePosition the first slot that new picks fill.
     */
    public static void startForWidget(Context context, int widgetId, int choosePosition,
            String broadcastAction, ArrayList<FreeStyleAppInfo> infos, int limit) {

        // 跳转到应用选择界面
        Intent pickIntent = new Intent(context, AppsSelectActivity.class);
        pickIntent.putExtra("intent_start_type", 202);
        pickIntent.putExtra("intent_widget_id", widgetId);
        pickIntent.putExtra("intent_widget_broadcast_receiver_action",
                broadcastAction);
        pickIntent.putExtra("intent_widget_onclick_position", choosePosition);
        pickIntent.putExtra("intent_widget_select_hight_limit", limit);
        FreeStyleSettingData.setFreeStyleAppinfoList(context, widgetId, infos, true);

        // 发起Intent跳转
        context.startActivity(pickIntent);
    }

    /**
     * Turns the view's selection into positioned infos: apps already in widgetAppInfos keep their
     * info and position, newly checked apps sorted by name fill free slots from clickPosition on,
     * and hidden infos are appended. Example with limit 4, clickPosition 1 and one kept info at
     * position 1: the first new app skips slot 1 and goes to 2, the next to 3, the next wraps to
     * 0, and a fourth gets no slot.
     */
    protected void applyWidgetSelection() {
        ArrayList<ComponentName> components = appsView.getSelectedComponents();
        ArrayList<ComponentName> old = new ArrayList<ComponentName>();
        ArrayList<FreeStyleAppInfo> selected = new ArrayList<FreeStyleAppInfo>();
        // Keeps existing infos whose component is still checked and records those components, so
        // after the removal loop components holds only new picks.
        for (FreeStyleAppInfo info : widgetAppInfos) {
            for (ComponentName key : components) {
                if (info.getComponentName().equals(key)) {
                    selected.add(info);
                    old.add(key);
                    break;
                }
            }
        }
        for (ComponentName key : old) {
            components.remove(key);
        }
        // Walks a copy of the model's entries to turn the remaining components into AppEntry
        // objects that can be sorted by name.
        ArrayList<AppEntry> unpickedApps = (ArrayList<AppEntry>) appsView.model.appData.entries.clone();
        ArrayList<AppEntry> selectedApps = new ArrayList<AppEntry>();
        for (int i = 0; i < unpickedApps.size(); i++) {
            AppEntry entry = unpickedApps.get(i);
            for (ComponentName key : components) {
                if (entry.componentName == key) {
                    selectedApps.add(entry);
                    break;
                }
            }
        }
        Collections.sort(selectedApps, LauncherModel.getAppNameComparator());

        // Newly picked apps take the free positions, starting at the clicked one
        int searchStart = 0;
        // For each new app, a slot counts as taken when any info in selected, including apps
        // placed earlier in this loop, already holds clickPosition; searchStart caps the total
        // steps, so apps left once it reaches selectLimit are not added.
        for (AppEntry entry : selectedApps) {
            for (int temp = searchStart; temp < selectLimit; temp++) {
                boolean needChoose = true;
                for (FreeStyleAppInfo info : selected) {
                    if (info.getPosition() == clickPosition) {
                        needChoose = false;
                        break;
                    }
                }
                if (needChoose) {
                    selected.add(new FreeStyleAppInfo(clickPosition, entry.componentName));
                    // Wrapping to 0 lets the search continue from the first slot after the last
                    // one.
                    if (++clickPosition > (selectLimit - 1)) {
                        clickPosition = 0;
                    }
                    searchStart = temp + 1;
                    break;
                } else {
                    if (++clickPosition > (selectLimit - 1)) {
                        clickPosition = 0;
                    }
                }
            }
        }

        // Matching on flattened component strings keeps a hidden app the user checked again from
        // being stored twice; it stays only at its new slot.
        if (hiddenAppInfos.size() > 0) {
            for (FreeStyleAppInfo info : hiddenAppInfos) {
                boolean isAdd = true;
                for (FreeStyleAppInfo tempinfo : selected) {
                    if (TextUtils.equals(info.getComponentName().flattenToString(),
                            tempinfo.getComponentName().flattenToString())) {
                        isAdd = false;
                        break;
                    }
                }
                if (isAdd) {
                    selected.add(info);
                }
            }

        }

        Intent intent = new Intent();
        // The WIDGET_CHANGE action saves with flag false, the SETTING_CHANGE action with true, the
        // flag onCreate reads with.
        if (TextUtils.equals(broadcastAction, "com.s10.customwidget.ACTION_FREE_STYLE_WIDGET_CHANGE")) {
            FreeStyleSettingData.setFreeStyleAppinfoList(this, widgetId, selected, false);
            intent.setAction("com.s10.customwidget.ACTION_FREE_STYLE_WIDGET_CHANGE");
        } else if (TextUtils.equals(broadcastAction,
                "com.s10.customwidget.ACTION_FREE_STYLE_SETTING_CHANGE")) {
            FreeStyleSettingData.setFreeStyleAppinfoList(this, widgetId, selected, true);
            intent.setAction("com.s10.customwidget.ACTION_FREE_STYLE_SETTING_CHANGE");
        }

        intent.putExtra("intent_widget_id", widgetId);
        // Restricts delivery to this app's own package; the extra carries which widget id the
        // saved list belongs to.
        intent.setPackage("com.s10launcher.galaxy.launcher");
        sendBroadcast(intent);
        finish();
    }

    /**
     * Returns checked components in the order they entered the set, and echoes back the selection
     * type and folder id received at start.
     */
    protected void returnPickedApps() {
        ArrayList<ComponentName> components = appsView.getSelectedComponents();
        Intent result = new Intent();
        result.putParcelableArrayListExtra("apps", components);
        result.putExtra("appSelType", selectionType);
        result.putExtra("appDrawerFolderId", folderId);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports pause and resume of this screen to the Umeng analytics agent.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
