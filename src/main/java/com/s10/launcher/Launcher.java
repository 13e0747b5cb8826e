package com.s10.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.s10.customwidget.BoostWidget;
import com.s10.customwidget.CleanupWidget;
import com.s10.customwidget.ClearBoostWidget;
import com.s10.slidingmenu.CleanupToolView;
import com.sub.launcher.widget.CustomAppWidget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The home screen: a DragLayer holding the launcher's custom widgets, placed in rows of a grid of
 * GRID_COLUMNS square cells as wide as the screen, and the sidebar's memory cleaner under them.
 */
public class Launcher extends Activity {
    /** Delay before a tapped item plays its press feedback, in milliseconds. */
    public static final int CLICK_FEEDBACK_DELAY = 20;
    /**
     * Cells are screenSize.x / GRID_COLUMNS on each side; a 1080-pixel-wide screen gives 270-pixel
     * cells.
     */
    static final int GRID_COLUMNS = 4;

    /**
     * Overwritten with the display size in pixels on every onCreate.
     */
    public static Point screenSize;

    private DragLayer mDragLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        mDragLayer = new DragLayer(this, null);
        setContentView(mDragLayer);

        CustomAppWidget[] widgets = {
                new BoostWidget(this), new ClearBoostWidget(this), new CleanupWidget(this)};
        int cellSize = screenSize.x / GRID_COLUMNS;
        int cellX = 0, cellY = 0;
        LayoutInflater inflater = LayoutInflater.from(this);
        for (CustomAppWidget widget : widgets) {
            // A widget that would run past the last column starts the next row at column 0.
            if (cellX + widget.getSpanX() > GRID_COLUMNS) {
                cellX = 0;
                cellY++;
            }
            // The drag layer is passed only to build the right layout params; addView attaches it
            // with the computed size.
            View view = inflater.inflate(widget.getWidgetLayout(), mDragLayer, false);
            DragLayer.LayoutParams lp = new DragLayer.LayoutParams(
                    widget.getSpanX() * cellSize, widget.getSpanY() * cellSize);
            lp.x = cellX * cellSize;
            lp.y = cellY * cellSize;
            lp.customPosition = true;
            mDragLayer.addView(view, lp);
            cellX += widget.getSpanX();
        }

        // The sidebar's memory cleaner, in the row under the widgets.
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(
                DragLayer.LayoutParams.MATCH_PARENT, DragLayer.LayoutParams.WRAP_CONTENT);
        // One row below the last widget row, whether or not that row is full.
        lp.y = (cellY + 1) * cellSize;
        lp.customPosition = true;
        mDragLayer.addView(new CleanupToolView(this, null), lp);
    }

    public DragLayer getDragLayer() {
        return mDragLayer;
    }

    /** Drops the launcher's own entries from the list. */
    public static void prepareAppList(Context context, ArrayList<AppEntry> apps) {
        String own = context.getPackageName();
        // Removal goes through the iterator; removing from the list inside this loop would throw
        // ConcurrentModificationException.
        for (Iterator<AppEntry> it = apps.iterator(); it.hasNext(); ) {
            if (own.equals(it.next().componentName.getPackageName())) {
                it.remove();
            }
        }
    }

    /** Drops repeated components from the list, keeping the first of each. */
    public static void setupAllAppsList(ArrayList<AppEntry> apps) {
        HashSet<ComponentName> seen = new HashSet<ComponentName>();
        for (Iterator<AppEntry> it = apps.iterator(); it.hasNext(); ) {
            // add returns false for a component already seen, so later repeats go and the first
            // stays.
            if (!seen.add(it.next().componentName)) {
                it.remove();
            }
        }
    }
}
