/*
 * A click listener whose only effect is closing the given activity.
 */
package com.s10.launcher.update;

import android.app.Activity;
import android.view.View;

class CheckClickListener implements View.OnClickListener {
    private final Activity activity;

    CheckClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
