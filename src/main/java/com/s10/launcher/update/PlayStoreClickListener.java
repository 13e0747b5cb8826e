/*
 * Opens a url in whatever app handles it, then closes the activity; openAndClose also serves the
 * download and update-log listeners.
 */
package com.s10.launcher.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Opens the Play Store url and closes the screen. */
class PlayStoreClickListener implements View.OnClickListener {
    private final Activity activity;
    private final String marketUrl;

    PlayStoreClickListener(Activity activity, String marketUrl) {
        this.activity = activity;
        this.marketUrl = marketUrl;
    }

    @Override
    public void onClick(View v) {
        openAndClose(activity, marketUrl);
    }

    /**
     * The activity finishes even when no app handles the url, since ActivityNotFoundException is
     * swallowed.
     */
    static void openAndClose(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
        activity.finish();
    }
}
