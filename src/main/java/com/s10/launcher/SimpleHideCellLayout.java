/*
 * Lays out one page of app icons in a fixed grid whose column and row counts depend on the
 * screen's diagonal size and orientation. The constructor picks the cell size, grid shape and
 * gaps. populatePage fills the page with icons for a slice of appsView.items. onMeasure turns each
 * child's column and row into a pixel size and origin kept in its LayoutParams. onLayout then
 * places the children from those values, with the grid centred horizontally, so measure must run
 * before layout for cellX and cellY to hold real values.
 */
package com.s10.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.s10launcher.galaxy.launcher.R;
import font.FontUtils;
import drawable.BitmapIconDrawable;

import java.util.ArrayList;

final class SimpleHideCellLayout extends ViewGroup implements CellContainer {
	private SimpleHideAppsView appsView;
	private int cellWidth;
	private int cellHeight;
	private int verticalGap;
	private int horizontalGap;
	private int columns;
	private int rows;

	public SimpleHideCellLayout(Context context, SimpleHideAppsView appsSelect) {
		super(context);
		this.appsView = appsSelect;
		Resources res = context.getResources();

		if (!res.getBoolean(R.bool.is_large_tablet)) {
			cellWidth = res.getDimensionPixelSize(R.dimen.apps_select_cell_width);
			cellHeight = res.getDimensionPixelSize(R.dimen.apps_select_cell_height);
		} else {
			cellWidth = res.getDimensionPixelSize(R.dimen.apps_select_cell_width_large);
			cellHeight = res.getDimensionPixelSize(R.dimen.apps_select_cell_height_large);
		}

		// Any orientation other than landscape, including square or undefined, counts as portrait
		// here.
		boolean isPortrait = this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;

		Activity activity = (Activity) context;
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int density = metrics.densityDpi;
		int w = display.getWidth();
		int h = display.getHeight();
		// Diagonal in pixels; dividing by densityDpi gives inches. For example, 1080x1920 at 480
		// dpi gives about 2203 / 480, or roughly 4.59 inches.
		float f = (float) Math.sqrt(h * h + w * w);
		float inch = f / density;

		boolean less_5 = false;
		// Screens under 4.1 inches get 9 or 8 cells per page instead of 16 or 12, and less_5 later
		// drops the landscape title allowance.
		if (inch < 4.1f) {
			/** Extra little phones */
			less_5 = true;

			if (isPortrait) {
				this.columns = 3;
				this.rows = 3;
			} else {
				this.columns = 4;
				this.rows = 2;
			}
		} else {
			this.columns = 4;
			this.rows = isPortrait ? 4 : 3;
		}

		if (!res.getBoolean(R.bool.is_large_tablet)) {
			Point size = new Point();
			Display d = activity.getWindowManager().getDefaultDisplay();
			// If getRealSize throws an Error, getSize fills in the size instead.
			try {
				d.getRealSize(size);
			} catch (Error e) {
				d.getSize(size);
			}

			DisplayMetrics displayMetrics = new DisplayMetrics();
			d.getMetrics(displayMetrics);

			// Both gaps are based on the shorter screen side, so the same side is used in either
			// orientation.
			int minLength = Math.min(size.x, size.y);
			// leave room for the title in landscape on larger screens
			int titleHeight = 0;
			if (!isPortrait && !less_5) {
				titleHeight = res.getDimensionPixelSize(R.dimen.hide_app_title_height) * 2;
			}
			// Spare width is split into columns + 3 parts, with integer truncation. For example,
			// minLength 1080 and 4 columns of 200 px give (1080 - 800) / 7 = 40 px.
			horizontalGap = (minLength - columns * cellWidth) / (columns + 3);
			// Same split for rows and cell height, with the doubled title height taken off first.
			verticalGap = (minLength - titleHeight - rows * cellHeight) / (rows + 3);
		} else {
			// Large tablets use a fixed resource gap, and the horizontal gap is doubled: a 16 px
			// resource gives 32 px between columns and 16 px between rows.
			horizontalGap = verticalGap = res.getDimensionPixelSize(R.dimen.hide_apps_select_icon_gap);
			horizontalGap *= 2;
		}
	}

	@Override
	public void clearPage() {
		// removeAllViewsInLayout drops the children without requesting a new layout pass.
		removeAllViewsInLayout();
	}

	@Override
	public int getPageChildCount() {
		// Reports 0 however many icons are on the page.
		return 0;
	}

	/**
	 * Shows the items from start to start + cellCount - 1, cut off at the list end. For example,
	 * page 2 of a 4x4 grid covers indices 32 to 47. A page past the end stays empty.
	 */
	public void populatePage(int pageIndex) {
		removeAllViewsInLayout();

		final int cellCount = columns * rows;
		int start = pageIndex * cellCount;

		ArrayList<AppInfo> items = appsView.items;
		// If the list is null, it is reloaded through ListHelper, the activity is refreshed and
		// the field is read again. appsView.activity must be a HideAppsShowActivity, or the cast
		// throws.
		if(items == null){
			ListHelper.load(appsView.items);
			((HideAppsShowActivity) appsView.activity).refresh();
			items = appsView.items;
		}
		int max = Math.min(start + cellCount, items.size());
		AppIconView icon;
		for (int i = start; i < max; i++) {
			AppInfo item = items.get(i);
			icon = new AppIconView(getContext());
			icon.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapIconDrawable(item.icon), null, null);
			// Title text and font are applied only when the device is not a large tablet.
			if (!getResources().getBoolean(R.bool.is_large_tablet)) {
				final CharSequence title = item.title;
				icon.setText(title);
				if (title != null) {
					icon.setTextColor(getResources().getColor(android.R.color.white));

					// The typeface is used only when FontUtils returns one; otherwise the view
					// keeps its default font.
					final Typeface tf = FontUtils.getTypeface(getContext());
					if (tf != null) {
						icon.setTypeface(tf, FontUtils.getTypefaceStyle(getContext()));
					}
				}
			}
			// appsView receives both clicks and touches for every icon, and the AppInfo is kept as
			// the view's tag.
			icon.setOnClickListener(appsView);
			icon.setOnTouchListener(appsView);
			icon.setTag(item);

			// Slots are filled row by row: offset 5 on a 4-column page lands at column 1, row 1.
			int c = (i - start) % columns;
			int r = (i - start) / columns;
			LayoutParams lp = new LayoutParams(c, r);
			// Only cells inside the columns x rows grid are added.
			if (lp.column < 0 || lp.column > columns - 1)
				continue;
			if (lp.row < 0 || lp.row > rows - 1)
				continue;
			addView(icon, lp);
		}
		invalidate();
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Only this class's LayoutParams are accepted, because measure and layout cast to it.
		// ViewGroup converts other params through generateLayoutParams.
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

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();

		int pRight = paddingLeft + paddingRight;
		// Grid width including padding. Half of the leftover measured width is the offset that
		// centres the grid, so a measured width of 1080 and a grid of 920 give left = 80.
		int wRight = cellWidth * columns + pRight + horizontalGap * (columns - 1);
		int left = (getMeasuredWidth() - wRight) / 2;

		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				int cellLeft = left + lp.cellX;
				// cellY already includes the top padding and row offset from onMeasure, so the
				// grid is centred only horizontally.
				int cellTop = lp.cellY;
				child.layout(cellLeft, cellTop, cellLeft + lp.width, cellTop + lp.height);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// Either UNSPECIFIED mode throws, since the size must come from the spec or from the grid.
		if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
			throw new RuntimeException("SimpleCellLayout cannot have UNSPECIFIED dimensions");
		}

		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();

		int measuredWidth;
		int measuredHeight;
		// Only the width mode decides here. With AT_MOST, both sizes come from the grid: 4 rows of
		// 220 px with 30 px gaps and no padding give 4*220 + 3*30 = 970 px. Otherwise both spec
		// sizes are used as given.
		if (widthSpecMode == MeasureSpec.AT_MOST) {
			measuredWidth = cellWidth * columns + (paddingLeft + paddingRight) + (columns - 1) * horizontalGap;
			measuredHeight = cellHeight * rows + (paddingTop + paddingBottom) + (rows - 1) * verticalGap;
		} else {
			measuredWidth = widthSpecSize;
			measuredHeight = heightSpecSize;
		}

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();

			int cW = cellWidth;
			int cH = cellHeight;
			int h = horizontalGap;
			int v = verticalGap;
			int c = lp.column;
			int r = lp.row;
			// Origin relative to this view before centring, with margins shrinking the child
			// inside its cell. For example, 200 px cells with 40 px gaps at column 2, with no
			// padding or margins, give left = 240 * 2 = 480.
			int left = paddingLeft + (cW + h) * c + lp.leftMargin;
			int top = paddingTop + (cH + v) * r + lp.topMargin;
			int width = cW - lp.leftMargin - lp.rightMargin;
			int height = cH - lp.topMargin - lp.bottomMargin;

			// Storing the results in the params lets onLayout place the child without repeating
			// this arithmetic; they replace the MATCH_PARENT values set at construction.
			lp.width = width;
			lp.height = height;
			lp.cellX = left;
			lp.cellY = top;

			int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		}
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		// Asks ancestors to bring the focused child's drawing rectangle into view.
		if (child != null) {
			Rect r = new Rect();
			child.getDrawingRect(r);
			requestRectangleOnScreen(r);
		}
	}

	/**
	 * Holds the grid slot set by populatePage plus the pixel origin and size that onMeasure writes
	 * for onLayout.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		public LayoutParams() {
			super(MATCH_PARENT, MATCH_PARENT);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(int column, int row) {
			super(MATCH_PARENT, MATCH_PARENT);
			this.column = column;
			this.row = row;
		}

		public int column;
		public int row;

		// for layout
		int cellX;
		int cellY;

		@Override
		public String toString() {
			// Prints the slot as "(column, row)", for example "(1, 2)".
			return new StringBuilder("(").append(column).append(", ").append(row).append(")").toString();
		}
	}
}
