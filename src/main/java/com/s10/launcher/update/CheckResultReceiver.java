/*
 * Receives the result of an update check for CheckUpdateActivity and rewrites its dialog. Code 1
 * shows a failure toast and closes the activity, code 0 fills the message and buttons from the
 * bundle, and any other code just closes it. Results arriving after the activity has set its
 * destroyed flag are dropped.
 */
package com.s10.launcher.update;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.s10launcher.galaxy.launcher.R;

class CheckResultReceiver extends ResultReceiver {
    final CheckUpdateActivity activity;

    CheckResultReceiver(final CheckUpdateActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // destroyed is set in the activity's onDestroy, so a late result never touches the views
        // of a finished activity.
        if (activity.destroyed) return;
        if (resultCode == 1) {
            Toast.makeText(activity, R.string.check_update_failed_toast, Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }

        if (resultCode == 0) {
            String changeLog = resultData.getString("change_log");
            String httpUrl = resultData.getString("http_url");
            String marketUrl = resultData.getString("market_url");
            boolean latest = resultData.getBoolean("is_latest");

            if (latest) {
                activity.messageView.setText(R.string.check_update_is_latest_msg);
            } else {
                // The mid button is hidden only when a change log arrives; without one the
                // "checking" text and mid button stay as they were.
                if (changeLog != null) {
					activity.messageView.setText(Html.fromHtml(changeLog));
                    activity.midButton.setVisibility(View.GONE);
                }

                // The store and download buttons are independent: each appears only when its URL
                // is non-empty, so a result carrying neither leaves only the message.
                if (!TextUtils.isEmpty(marketUrl)) {
                    activity.okButton.setVisibility(View.VISIBLE);
                    activity.okButton.setText(R.string.premium_dialog_playstore);
                    activity.okButton.setOnClickListener(new PlayStoreClickListener(activity, marketUrl));
                }

                if (!TextUtils.isEmpty(httpUrl)) {
                    activity.cancelButton.setVisibility(View.VISIBLE);
                    activity.cancelButton.setText(R.string.download);
                    activity.cancelButton.setOnClickListener(new DownloadClickListener(activity, httpUrl));
                }
            }
        } else {
            activity.finish();
        }
    }
}
