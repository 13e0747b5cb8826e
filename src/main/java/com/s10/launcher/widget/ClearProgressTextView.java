/*
 * Shows an integer as percentage text, e.g. 42 as 42%. The value is not clamped, so 120 shows
 * 120%.
 */
package com.s10.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The boost icon's gauge text, a percentage. */
public class ClearProgressTextView extends TextView {

    public ClearProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        setText(progress + "%");
    }
}
