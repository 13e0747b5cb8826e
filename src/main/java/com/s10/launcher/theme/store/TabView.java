package com.s10.launcher.theme.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base view for a theme store tab. Subclasses override the empty hooks below,
 * e.g. {@link #onShow()} and {@link #onHide()}.
 */
public class TabView extends FrameLayout {
    
    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabView(Context context) {
        super(context);
    }

    /**
     * hook
     */
    protected void onShow() {
    };

    /**
     * hook
     */
    protected void onHide() {
    };

    /**
     * hook
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    /**
     * No-op here; subclasses use it to find their views and set up listeners, so it must run
     * before onShow.
     */
    @SuppressWarnings("unused")
    protected void onRestoreState(Bundle savedState) {
    };
    
    /**
     * Default does nothing; the installed tab uses it to record which theme package counts as
     * applied.
     */
    @SuppressWarnings("unused")
    public void setSelectedPackage(String packageName) {
    }
    
    /**
     * No-op by default; overriding tabs rebuild their lists and refresh the grid.
     */
    public void reload() {
    }
    
}
