package com.s10.launcher;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import drag.DragViewPainter;

/** Base of the items on the launcher's screens: the hooks the launcher calls to show and drag them. */
public abstract class LauncherItemView extends FrameLayout {

    public LauncherItemView(Context context) {
        super(context);
    }

    /** The item's visible bounds, in its own coordinates. */
    public void getWorkspaceVisualDragBounds(Rect bounds) {
        // Before layout, width and height are 0, so right and bottom come out below left and top.
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
    }

    public abstract float getScaleToResize();

    public abstract void getSourceVisualDragBounds(Rect bounds);

    public abstract ObjectAnimator createTextAlphaAnimator(boolean fadeIn);

    public abstract void startBounce();

    public abstract void stopBounce();

    public abstract void setIconVisible(boolean visible);

    public abstract boolean shouldTextBeVisible();

    public abstract void setTextVisibility(boolean visible);

    public abstract Drawable getIcon();

    public abstract String getTitle();

    public abstract void setForceHideDot(boolean forceHide);

    public abstract DragViewPainter prepareDrawDragView();
}
