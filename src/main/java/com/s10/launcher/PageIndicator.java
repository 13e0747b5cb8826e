/*
 * Keeps a horizontal row of ImageViews, one per page marker, and remembers the active index so
 * that markers added later get the right alpha. PagedView adds a marker for each page added and
 * removes the last marker for each page removed.
 */
package com.s10.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** A row of markers, one a page; the current page's marker is shown fully, the others dimmed. */
public class PageIndicator extends LinearLayout {
    private static final float INACTIVE_ALPHA = 0.35f;
    private int activeMarker;

    /** The look of one page's marker. */
    public static class PageIndicatorMarker {
        final int drawableRes;

        public PageIndicatorMarker(int drawableRes) {
            this.drawableRes = drawableRes;
        }
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    void addMarker(int index, PageIndicatorMarker marker) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(marker.drawableRes);
        int gap = DisplayUtils.dpToPx(3, getResources().getDisplayMetrics());
        view.setPadding(gap, gap, gap, gap);
        // An index past the end is clamped to the child count, so the marker is appended instead
        // of throwing.
        addView(view, Math.min(index, getChildCount()));
        // Reapplies the alphas so the new marker is dimmed unless it sits at the active index.
        setActiveMarker(activeMarker);
    }

    void removeMarker() {
        // Removal always takes the last marker, whichever page went; an empty row is left alone.
        if (getChildCount() > 0) {
            removeViewAt(getChildCount() - 1);
        }
    }

    /**
     * An index outside the row leaves every marker at the dimmed alpha.
     */
    void setActiveMarker(int index) {
        activeMarker = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == index ? 1f : INACTIVE_ALPHA);
        }
    }
}
