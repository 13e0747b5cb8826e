package com.s10.customwidget.toolbox.battery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose section rows stay pinned: while the list scrolls, the section row of the first
 * visible row is drawn at the top, pushed up by the next section row as it arrives.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View mPinnedView;
    private int mPinnedPosition = -1;
    private GradientDrawable mShadow;
    private final int mShadowHeight;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The shadow height is 6 dp, truncated to whole pixels.
        mShadowHeight = (int) (6 * getResources().getDisplayMetrics().density);
    }

    public void setShadowVisible(boolean visible) {
        // The shadow is a vertical fade from translucent black to transparent. Null means no
        // shadow is drawn.
        mShadow = visible ? new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x66000000, 0x00000000}) : null;
        invalidate();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // the data may have changed: bind the pinned row again at the next draw
        mPinnedPosition = -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the pinned row paints over them.
        super.dispatchDraw(canvas);
        ListAdapter listAdapter = getAdapter();
        if (!(listAdapter instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) listAdapter;
        int first = getFirstVisiblePosition();
        int section = first;
        // This walks back from the first visible row to the nearest section row. Each step asks
        // the adapter for a view type.
        while (section >= 0 && !adapter.isItemViewTypePinned(adapter.getItemViewType(section))) {
            section--;
        }
        // no section above, or the section row itself shows whole at the top
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (section != mPinnedPosition) {
            // The previous pinned view is passed back as convertView for reuse.
            mPinnedView = adapter.getView(section, mPinnedView, this);
            // The width is exact and the height is free, so the row keeps its natural height. It
            // is laid out at 0,0 and the canvas translate places it.
            mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
            mPinnedPosition = section;
        }
        int height = mPinnedView.getHeight();
        int offset = 0;
        // Only rows after the first are checked. A following section row that reaches the pinned
        // row pushes it up. For example, with a height of 48 and a next row at 30 below the
        // padding, the offset is -18.
        for (int i = 1; i < getChildCount(); i++) {
            if (adapter.isItemViewTypePinned(adapter.getItemViewType(first + i))) {
                // The min with 0 means the pinned row is never pushed down.
                offset = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - height);
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        mPinnedView.draw(canvas);
        if (mShadow != null) {
            // The shadow sits directly under the pinned row and moves with it.
            mShadow.setBounds(0, height, width, height + mShadowHeight);
            mShadow.draw(canvas);
        }
        canvas.restore();
    }
}
