/*
 * Describes the memory cleaner widget to the launcher's custom widget host by returning resource
 * IDs for its layout, preview, icon and label. Its default span is four cells by one row. Its
 * minimum span is the same 4x1, so resizing in either direction can only start from that size. The
 * label is resolved through the stored context on each call, and updateTheme leaves the view
 * unchanged.
 */
package com.s10.customwidget;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.view.View;

import com.s10launcher.galaxy.launcher.R;
import com.sub.launcher.widget.CustomAppWidget;

public class CleanupWidget implements CustomAppWidget {

    Context mContext;

    public CleanupWidget(Context context) {
        mContext = context;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.app_custom_cleanup_widget;
    }

    @Override
    public int getPreviewImage() {
        return R.drawable.widget_preview_cleaner;
    }

    @Override
    public int getIcon() {
        return R.drawable.weather_update_image;
    }

    @Override
    public String getLabel() {
        return mContext.getResources().getString(R.string.cleaner_widget);
    }

    @Override
    public void updateTheme(boolean[] themeChanged, View container) {}

    @Override
    public int getResizeMode() {
        return AppWidgetProviderInfo.RESIZE_BOTH;
    }

    @Override
    public int getSpanX() {
        return 4;
    }

    @Override
    public int getSpanY() {
        return 1;
    }

    @Override
    public int getMinSpanX() {
        return 4;
    }

    @Override
    public int getMinSpanY() {
        return 1;
    }

}
