/*
 * Describes the clear-boost widget to the launcher's custom widget host by returning resource IDs
 * for its layout, preview, icon and label. It has a 1x1 default and minimum span, and resizing is
 * allowed in both directions. The label string is looked up through the stored context on each
 * call, and updateTheme leaves the view unchanged.
 */
package com.s10.customwidget;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.view.View;

import com.s10launcher.galaxy.launcher.R;
import com.sub.launcher.widget.CustomAppWidget;

public class ClearBoostWidget implements CustomAppWidget {

	Context mContext;

	public ClearBoostWidget(Context context) {
		mContext = context;
	}

	@Override
	public int getWidgetLayout() {
		return R.layout.lib_clear_boost_view;
	}

	@Override
	public int getPreviewImage() {
		return R.drawable.widget_preview_photo_frame;
	}

	@Override
	public int getIcon() {
		return R.drawable.weather_update_image;
	}

	@Override
	public String getLabel() {
		return mContext.getResources().getString(R.string.lib_boost);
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
