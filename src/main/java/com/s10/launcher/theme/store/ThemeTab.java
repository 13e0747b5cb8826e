/*
 * A horizontal row of equal-width text tabs. addTab inserts a white-text tab at the given index,
 * and selectTab sets the selected state on at most one tab, which the tab background drawable can
 * show.
 */
package com.s10.launcher.theme.store;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.s10launcher.galaxy.launcher.R;

/**
 * The tab strip over the store's pages; the selected tab is marked.
 */
public class ThemeTab extends LinearLayout {
    public ThemeTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addTab(int index, String title, View.OnClickListener listener) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(Color.WHITE);
        tab.setBackgroundResource(R.drawable.play_wallpaper_tab_bg);
        tab.setOnClickListener(listener);
        // Width 0 with weight 1 splits the row evenly: three tabs on a 900-px strip get 300 px
        // each.
        addView(tab, index, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void selectTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // An index past the last tab clears every selection.
            getChildAt(i).setSelected(i == index);
        }
    }
}
