/*
 * Lays out one page of checkable app icons in a fixed grid, marking each icon checked when its
 * component is in appsView.selected. The grid is 4 columns by 4 rows, or by 3 rows in landscape,
 * and 7 by 4 on tablets, with equal row and column gaps. populatePage creates the page's
 * CheckableAppView children. onMeasure then turns each child's column and row into a pixel size
 * and origin stored in its LayoutParams, and onLayout places the children from those values with
 * the grid centred horizontally, so measure must come before layout.
 */
package com.s10.launcher.appselect;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.s10.launcher.AppInfo;
import com.s10.launcher.CellContainer;
import com.s10launcher.galaxy.launcher.R;
import widget.CheckableAppView;
import drawable.BitmapIconDrawable;

import java.util.List;
import java.util.Set;

public final class SimpleCellLayout extends ViewGroup implements CellContainer {

	private SimpleAllAppsView appsView;
	private int cellWidth;
	private int cellHeight;

	private int horizontalGap;
	private int verticalGap;

	private int columns;
	private int rows;

	public SimpleCellLayout(Context context, SimpleAllAppsView appsView) {
		super(context);
		this.appsView = appsView;
		Resources res = context.getResources();
		this.cellWidth = res.getDimensionPixelSize(R.dimen.apps_select_cell_width);
		this.cellHeight = res.getDimensionPixelSize(R.dimen.apps_select_cell_height);
		this.horizontalGap = res.getDimensionPixelSize(R.dimen.apps_select_icon_gap);
		// Rows and columns share the same gap taken from apps_select_icon_gap.
		this.verticalGap = this.horizontalGap;
		boolean isLandscape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		this.columns = 4;
		this.rows = isLandscape ? 3 : 4;
		// The tablet check runs last, so tablets get a 7x4 grid in either orientation.
		if (this.getResources().getBoolean(R.bool.is_tablet)) {
			this.columns = 7;
			this.rows = 4;
		}
	}

	@Override
	public final void clearPage() {
		this.removeAllViewsInLayout();
	}

	@Override
	public final int getPageChildCount() {
		// The result is the number of icons actually placed, at most columns * rows.
		return this.getChildCount() ;
	}

	/**
	 * Rebuilds the page from items start to start + cellCount - 1; for example, page 1 of a 4x3
	 * landscape grid covers indices 12 to 23. Both items and selected must be non-null.
	 */
	public final void populatePage(int pageIndex) {
		this.removeAllViewsInLayout();
		int cellCount = this.columns * this.rows;
		int start = pageIndex * cellCount;
		List<AppInfo> items = this.appsView.items;
		Set<ComponentName> selected = this.appsView.selected;
		// If start is beyond the list end, the loop does not run and the page stays empty.
		int max = Math.min(start + cellCount, items.size());
		CheckableAppView icon;

		for(int i = start; i < max; ++i) {
			AppInfo item = items.get(i);
			Context context = this.getContext();
			icon = new CheckableAppView(context);

			Drawable dr = new BitmapIconDrawable(item.icon);
			// The icon is a square at 80% of cell width, so a 200 px cell gives a 160 px icon.
			// setCompoundDrawables uses these bounds, not the drawable's intrinsic size.
			int size = (int)((double)this.cellWidth * 0.8D);
			dr.setBounds(new Rect(0, 0, size, size));
			icon.setCompoundDrawables(null, dr, null, null);

			icon.setText(item.title);
			// Every icon takes its text size from appsView.config.
			icon.setTextSize(this.appsView.config.textSize);
			icon.setOnClickListener(this.appsView);
			// The checked state is read from the selected set each time the page is rebuilt.
			icon.setChecked(selected.contains(item.componentName));
			icon.setTag(item);

			// Slots are filled row by row: offset 9 in a 7-column tablet grid lands at column 2,
			// row 1.
			int c = (i - start) % this.columns;
			int r = (i - start) / this.columns;
			LayoutParams lp = new LayoutParams(c, r);
			// Only slots inside the columns x rows grid are added.
			if(lp.column < 0 || lp.column > this.columns - 1) continue;
			if(lp.row < 0 || lp.row > this.rows - 1) continue;
			this.addView(icon, lp);
		}
	}

	@Override
	protected final boolean checkLayoutParams(ViewGroup.LayoutParams params) {
		// Only this class's LayoutParams pass, because measure and layout cast to it.
		return params instanceof LayoutParams;
	}

	@Override
	public final ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(this.getContext(), attrs);
	}

	@Override
	protected final ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
		return new LayoutParams(params);
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		int paddingLeft = this.getPaddingLeft();
		int paddingRight = this.getPaddingRight();
		// Grid width including padding. For example, a measured width of 1000 and a grid of 880
		// give left = 60, which centres the grid.
		int totalWidth = this.columns * this.cellWidth + (paddingLeft + paddingRight) + this.horizontalGap * (this.columns - 1);
		int left = (this.getMeasuredWidth() - totalWidth) / 2;
		int count = this.getChildCount();

		for(int i = 0; i < count; ++i) {
			View child = this.getChildAt(i);
			if(child.getVisibility() != View.GONE) {
				LayoutParams lp = (LayoutParams)child.getLayoutParams();
				int cellLeft = left + lp.cellX;
				// cellY already holds the top padding and row offset, so there is no vertical
				// centring.
				int cellTop = lp.cellY;
				child.layout(cellLeft, cellTop, cellLeft + lp.width, cellTop + lp.height);
			}
		}

	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		// UNSPECIFIED is rejected below since sizes come from the spec or the grid.
		if(widthSpecMode != MeasureSpec.UNSPECIFIED && heightSpecMode != MeasureSpec.UNSPECIFIED) {
			int paddingLeft = this.getPaddingLeft();
			int paddingRight = this.getPaddingRight();
			int paddingTop = this.getPaddingTop();
			int paddingBottom = this.getPaddingBottom();
			int measuredWidth;
			// With AT_MOST, width and height come from the grid, ignoring the height spec even if
			// it is exact. Otherwise the spec sizes are used as given.
			if(widthSpecMode == MeasureSpec.AT_MOST) {
				measuredWidth = paddingLeft + paddingRight + this.cellWidth * this.columns + (this.columns - 1) * this.horizontalGap;
				int rowCount = this.rows;
				// The grid height overwrites heightSpecSize: 3 rows of 240 px with 20 px gaps and
				// no padding give 3*240 + 2*20 = 760.
				heightSpecSize = this.cellHeight * rowCount + (paddingTop + paddingBottom) + (rowCount - 1) * this.verticalGap;
			} else {
				// In this branch heightSpecSize stays as the spec gave it.
				measuredWidth = widthSpecSize;
			}

			int count = this.getChildCount();

			for(int i = 0; i < count; ++i) {
				View child = this.getChildAt(i);
				LayoutParams lp = (LayoutParams)child.getLayoutParams();
				int cW = this.cellWidth;
				int cH = this.cellHeight;
				int h = this.horizontalGap;
				int v = this.verticalGap;
				int c = lp.column;
				int r = lp.row;
				int width = cW - lp.leftMargin - lp.rightMargin;
				lp.width = width;
				int height = cH - lp.topMargin - lp.bottomMargin;
				lp.height = height;
				// Origin before centring: column 3 with 200 px cells and 20 px gaps, and no
				// padding or margins, gives (200 + 20) * 3 = 660.
				lp.cellX = this.getPaddingLeft() + (cW + h) * c + lp.leftMargin;
				lp.cellY = this.getPaddingTop() + (cH + v) * r + lp.topMargin;
				// Children get exactly their cell size minus margins.
				int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
				int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
				child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			}

			// The height is either the spec size or the grid height from the AT_MOST branch.
			this.setMeasuredDimension(measuredWidth, heightSpecSize);
		} else {
			throw new RuntimeException("SimpleCellLayout cannot have UNSPECIFIED dimensions");
		}
	}

	@Override
	public final void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		// Asks ancestors to bring the focused child's drawing rectangle into view.
		if(child != null) {
			Rect rect = new Rect();
			child.getDrawingRect(rect);
			this.requestRectangleOnScreen(rect);
		}

	}

	/**
	 * column and row come from populatePage; cellX, cellY, width and height are set again on every
	 * measure.
	 */
	public static class LayoutParams extends MarginLayoutParams {
		/**
		 * column and row are set by populatePage; cellX, cellY, width and height are rewritten on
		 * every measure.
		 */
		public int column;
		public int row;
		int cellX;
		int cellY;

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
		public final String toString() {
			// Prints the slot as "(column, row)", for example "(2, 1)".
			return new StringBuilder("(").append(this.column).append(", ").append(this.row).append(")").toString();
		}
	}
}
