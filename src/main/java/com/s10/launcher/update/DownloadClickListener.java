/*
 * Hands the download url to the shared open-and-close helper, so the screen closes even when no
 * app can open the url.
 */
package com.s10.launcher.update;

import android.app.Activity;
import android.view.View;

/** Opens the download url and closes the screen. */
class DownloadClickListener implements View.OnClickListener {
    private final Activity activity;
    private final String httpUrl;

    DownloadClickListener(Activity activity, String httpUrl) {
        this.activity = activity;
        this.httpUrl = httpUrl;
    }

    @Override
    public void onClick(View v) {
        PlayStoreClickListener.openAndClose(activity, httpUrl);
    }
}
