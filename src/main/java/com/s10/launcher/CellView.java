package com.s10.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.TextView;

import com.s10launcher.galaxy.launcher.R;

/** A checkable app cell: its icon on top of its label, and a check mark in the corner when checked. */
public class CellView extends TextView implements Checkable {
    private final Drawable checkMark;
    private boolean checked;

    public CellView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setTextColor(Color.WHITE);
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
        // The check mark drawable is loaded once per view.
        checkMark = context.getDrawable(R.drawable.apps_select_checked);
    }

    @Override
    public void setChecked(boolean checked) {
        // The view redraws only when the state actually changes.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /** Undoes the toggle of the last tap. */
    public void revertChecked() {
        // This toggles again without a tap, so calling it twice restores the tapped state.
        toggle();
    }

    /** A tap toggles the check before the click listener runs. */
    @Override
    public boolean performClick() {
        // The toggle happens before super, so click listeners already see the new state.
        toggle();
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (checked) {
            // The mark is square, sized by its intrinsic width. The scroll offset keeps it fixed
            // at the top-right, inside the padding.
            int size = checkMark.getIntrinsicWidth();
            int right = getScrollX() + getWidth() - getPaddingRight();
            int top = getScrollY() + getPaddingTop();
            checkMark.setBounds(right - size, top, right, top + size);
            checkMark.draw(canvas);
        }
    }
}
