/*
 * Describes the boost widget to the launcher's custom widget host by returning resource IDs for
 * its layout, preview, icon and label. It occupies one grid cell by default and at minimum, and it
 * may be resized in both directions. The label is looked up through the stored context on each
 * call, and updateTheme leaves the view unchanged.
 */
package com.s10.customwidget;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.view.View;

import com.s10launcher.galaxy.launcher.R;
import com.sub.launcher.widget.CustomAppWidget;

public class BoostWidget implements CustomAppWidget {

    private Context mContext;

    public BoostWidget(Context context) {
        mContext = context;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.widget_boost;
    }

    @Override
    public int getPreviewImage() {
        return R.drawable.widget_preview_booster;
    }

    @Override
    public int getIcon() {
        return R.mipmap.ic_launcher_home;
    }

    @Override
    public String getLabel() {
        // Uses the context passed to the constructor, so getLabel needs a non-null context.
        return mContext.getResources().getString(R.string.boost);
    }

    @Override
    public void updateTheme(boolean[] themeChanged, View container) {

    }

    @Override
    public int getResizeMode() {
        return AppWidgetProviderInfo.RESIZE_BOTH;
    }

    @Override
    public int getSpanX() {
        return 1;
    }

    @Override
    public int getSpanY() {
        return 1;
    }

    @Override
    public int getMinSpanX() {
        return 1;
    }

    @Override
    public int getMinSpanY() {
        return 1;
    }

}
