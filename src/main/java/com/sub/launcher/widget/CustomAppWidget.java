package com.sub.launcher.widget;

import android.view.View;

/**
 * A widget that the launcher draws itself from a layout of this app, instead of an app widget
 * hosted for another package. Spans are in cells of the home screen grid.
 */
public interface CustomAppWidget {

    int getWidgetLayout();

    int getPreviewImage();

    int getIcon();

    String getLabel();

    void updateTheme(boolean[] themeChanged, View container);

    int getResizeMode();

    /**
     * The default size in cells; getMinSpanX and getMinSpanY give the smallest resize.
     */
    int getSpanX();

    int getSpanY();

    int getMinSpanX();

    int getMinSpanY();
}
