/*
 * A LinearLayout with only the constructor needed for inflation from layout xml, adding no
 * behavior of its own.
 */
package com.s10.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Base of the sidebar's parts. */
public class BaseContainer extends LinearLayout {

    public BaseContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
