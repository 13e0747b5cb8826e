package com.s10.launcher.update;

import android.app.Activity;
import android.view.View;

/** Opens this app's Play Store page and closes the screen. */
class UpdateLogClickListener implements View.OnClickListener {
    private final Activity activity;

    UpdateLogClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PlayStoreClickListener.openAndClose(activity, CheckUpdateService.getMarketUrl(activity));
    }
}
