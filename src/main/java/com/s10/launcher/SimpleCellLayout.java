/*
 * Lays out one page of the app picker as a fixed grid of equal cells. SimpleAllAppsView creates
 * one per page and calls populatePage, which makes a CellView for each app in this page's slice of
 * the shared apps list, checks it when its component is selected, and gives it a column and row.
 * onMeasure turns column and row into pixel offsets from cell size, gap and padding, and onLayout
 * places children at those offsets, shifted so the grid is centred horizontally.
 */
package com.s10.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.s10launcher.galaxy.launcher.R;

import java.util.List;
import java.util.Set;

final class SimpleCellLayout extends ViewGroup implements CellLayoutContainer {
    private int verticalGap;
    private int cellWidth;
    private int cellHeight;
    private int horizontalGap;
    /**
     * Supplies the apps list, selection set, text size and click listener for every cell.
     */
    private SimpleAllAppsView allAppsView;
    private int rows;
    /**
     * Grid size; must equal the one in SimpleAllAppsView, which computes the page count from the
     * same numbers.
     */
    private int columns;

    public SimpleCellLayout(Context context, SimpleAllAppsView allAppsView) {
        super(context);
        this.allAppsView = allAppsView;
        final Resources res = context.getResources();
        cellWidth = res.getDimensionPixelSize(R.dimen.apps_select_cell_width);
        cellHeight = res.getDimensionPixelSize(R.dimen.apps_select_cell_height);
        verticalGap = res.getDimensionPixelSize(R.dimen.apps_select_icon_gap);
        // Both gaps come from the one icon gap dimension.
        horizontalGap = verticalGap;
        boolean isLandscape = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;

        // Always 4 columns, with 3 rows in landscape and 4 in portrait; tablets use 7 by 4.
        columns = 4;
        rows = isLandscape ? 3 : 4;
        if (getResources().getBoolean(R.bool.is_tablet)) {
            columns = 7;
            rows = 4;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only these params carry column, row and pixel offsets; other params are converted
        // through generateLayoutParams.
        return p instanceof LayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Needs bounded width and height. Only the width mode is checked: under AT_MOST both sizes
     * become exactly the grid size, otherwise the given sizes are kept. Example: 4 columns of 100
     * px, 10 px gaps and 20 px side padding give 20 + 20 + 400 + 30 = 470 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthSpecMode == MeasureSpec.UNSPECIFIED
                || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("SimpleCellLayout cannot have UNSPECIFIED dimensions");
        }
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        if (widthSpecMode == MeasureSpec.AT_MOST) {
            widthSpecSize = paddingLeft + paddingRight + (columns * cellWidth) + ((columns - 1) * horizontalGap);
            heightSpecSize = paddingTop + paddingBottom + (rows * cellHeight) + ((rows - 1) * verticalGap);
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Each child gets the cell size minus its margins, and its offsets are stored for
            // onLayout. Example: column 2 with cell width 100, gap 10 and left padding 20 gives x
            // = 110 * 2 + 20 = 240 plus the left margin.
            lp.width = cellWidth - lp.leftMargin - lp.rightMargin;
            lp.height = cellHeight - lp.topMargin - lp.bottomMargin;
            lp.x = (cellWidth + horizontalGap) * lp.column + paddingLeft + lp.leftMargin;
            lp.y = (cellHeight + verticalGap) * lp.row + paddingTop + lp.topMargin;
            int childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width,
                    MeasureSpec.EXACTLY);
            int childheightSpec = MeasureSpec.makeMeasureSpec(lp.height,
                    MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childheightSpec);
        }
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // offsetX is half the width beyond the grid. Example: a 500 px measure with a 470 px grid
        // gives 15 px; a narrower measure makes it negative. Rows are not centred.
        int hPadding = getPaddingLeft() + getPaddingRight();
        int maxWidth = (columns * cellWidth) + ((columns - 1) * horizontalGap) + hPadding;
        final int offsetX = (getMeasuredWidth() - maxWidth) / 2;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // GONE children keep their params but are not placed.
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childLeft = offsetX + lp.x;
                int childTop = lp.y;
                child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
            }
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (child != null) {
            Rect r = new Rect();
            child.getDrawingRect(r);
            requestRectangleOnScreen(r);
        }
    }

    @Override
    public void clearPage() {
        // Removes cells without requesting a layout, as populatePage does before refilling.
        removeAllViewsInLayout();
    }

    @Override
    public int getCellCount() {
        // Counts only cells currently added, which can be fewer than columns * rows on the last
        // page.
        return getChildCount();
    }

    /**
     * Example: with 16 cells per page, page 2 shows apps 32 to 47, or up to the last app; index 5
     * on that page lands in column 1, row 1 of a 4-column grid.
     */
    public void populatePage(int page) {
        removeAllViewsInLayout();
        int cellCount = columns * rows;
        int startAt = page * cellCount;
        List<AppEntry> apps = allAppsView.apps;
        Set<ComponentName> selectedComponents = allAppsView.selectedComponents;

        AppEntry entry;
        // min keeps the last page from reading past the end of the list.
        int appCount = Math.min(startAt + cellCount, apps.size());

        for (int i = startAt; i < appCount; i++) {
            entry = apps.get(i);

            CellView view = new CellView(getContext());
            view.setCompoundDrawablesWithIntrinsicBounds(null, new Drawables.IconDrawable(entry.iconBitmap),
                    null, null);
            view.setText(entry.title);
            view.setTextSize(allAppsView.settings.textSize);
            view.setOnClickListener(allAppsView);
            // Checked state is read from the shared set each time a page is filled, so a rebuilt
            // page shows the current choice.
            view.setChecked(selectedComponents.contains(entry.componentName));
            // SimpleAllAppsView.onClick reads this tag to find the entry's component.
            view.setTag(entry);

            int index = (i - startAt);
            LayoutParams lp = new LayoutParams(index % columns, index / columns);
            // Guards that skip a cell whose column or row falls outside the grid.
            if (lp.column < 0 || lp.column > columns - 1) {
                continue;
            }
            if (lp.row < 0 || lp.row > rows - 1) {
                continue;
            }
            addView(view, lp);
        }
    }

    /**
     * column and row are set by populatePage; x and y are pixel offsets filled in by onMeasure and
     * read by onLayout, so a layout before any measure puts children at 0.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int column;
        public int row;
        int x;
        int y;

        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(int column, int row) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.column = column;
            this.row = row;
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        @Override
        public String toString() {
            // Shows only the grid cell, not the pixel offsets.
            return "(" + column + ", " + row + ")";
        }
    }

}
