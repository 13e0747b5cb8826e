package com.s10.customwidget.freestyle.util;

import android.content.ComponentName;

/** An app placed in a slot of a free style widget. */
public class FreeStyleAppInfo {
    private final int position;
    /**
     * This can be null when a stored name failed to unflatten.
     */
    private final ComponentName componentName;

    public FreeStyleAppInfo(int position, ComponentName componentName) {
        this.position = position;
        this.componentName = componentName;
    }

    public int getPosition() {
        return position;
    }

    public ComponentName getComponentName() {
        return componentName;
    }
}
