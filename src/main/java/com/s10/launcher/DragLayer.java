package com.s10.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The launcher's top view. A child whose LayoutParams have customPosition is placed at their x, y;
 * the others are laid out as in a FrameLayout.
 */
public class DragLayer extends FrameLayout {

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The FrameLayout pass runs first. Custom children are then moved, which overrides their
        // gravity.
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only children given this LayoutParams class can be custom-placed.
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp.customPosition) {
                    // x and y are relative to this layer's top-left and ignore padding. The child
                    // keeps its measured size.
                    child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(),
                            lp.y + child.getMeasuredHeight());
                }
            }
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public int x, y;
        public boolean customPosition = false;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
