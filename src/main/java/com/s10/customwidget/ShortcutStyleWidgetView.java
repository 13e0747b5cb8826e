/*
 * A launcher item view that shows a widget in a shortcut's form: an icon view supplied through
 * setIconView and a single-line title along the bottom. The launcher's drag and display hooks use
 * the icon view for drag bounds, icon visibility and the icon drawable, and the title for text
 * fading and visibility; the bounce and dot hooks do nothing. setIconView must be called before
 * drag bounds or icon visibility are requested, because those read mDrawableView directly.
 */
package com.s10.customwidget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.s10.launcher.LauncherItemView;
import com.s10launcher.galaxy.launcher.R;

import drag.DragViewPainter;
import dragpainter.DefaultDragViewPainter;

/** A widget that looks like a shortcut: its icon view, with the title under it. */
public abstract class ShortcutStyleWidgetView extends LauncherItemView {
    /**
     * Static, so each new instance rewrites it for all of them; getLabelTextSize returns 0 until
     * one instance has been built.
     */
    private static float sLabelTextSize;

    /** The icon view. */
    protected View mDrawableView;
    /** The icon scale. */
    protected float mBitmapIconSize = 0.953f;
    /**
     * Added as the bottom child in the constructor; its text is set each time the view is
     * attached.
     */
    private final TextView mTitleView;

    public ShortcutStyleWidgetView(Context context) {
        super(context);
        sLabelTextSize = getResources().getDimension(R.dimen.shortcut_label_text_size);
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sLabelTextSize);
        mTitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        mTitleView.setSingleLine();
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /** The size of the labels under the shortcuts, in pixels. */
    public static float getLabelTextSize() {
        return sLabelTextSize;
    }

    public void setIconView(View view) {
        mDrawableView = view;
    }

    public View getIconView() {
        return mDrawableView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The title is read on every attach, so a changed getTitle only shows after the view is
        // attached again.
        mTitleView.setText(getTitle());
        mTitleView.setVisibility(shouldTextBeVisible() ? VISIBLE : INVISIBLE);
    }

    @Override
    public float getScaleToResize() {
        // Drag resizing scales by the icon factor, 0.953 unless a subclass changes
        // mBitmapIconSize.
        return mBitmapIconSize;
    }

    @Override
    public void getSourceVisualDragBounds(Rect bounds) {
        bounds.set(mDrawableView.getLeft(), mDrawableView.getTop(), mDrawableView.getRight(),
                mDrawableView.getBottom());
    }

    @Override
    public ObjectAnimator createTextAlphaAnimator(boolean fadeIn) {
        return ObjectAnimator.ofFloat(mTitleView, View.ALPHA, fadeIn ? 1f : 0f);
    }

    @Override
    public void startBounce() {
    }

    @Override
    public void stopBounce() {
    }

    @Override
    public void setIconVisible(boolean visible) {
        mDrawableView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean shouldTextBeVisible() {
        return true;
    }

    @Override
    public void setTextVisibility(boolean visible) {
        mTitleView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    public Drawable getIcon() {
        // The icon view's background serves as the icon; before an icon view is set this returns
        // null.
        return mDrawableView == null ? null : mDrawableView.getBackground();
    }

    @Override
    public void setForceHideDot(boolean forceHide) {
    }

    @Override
    public DragViewPainter prepareDrawDragView() {
        return new DefaultDragViewPainter();
    }
}
