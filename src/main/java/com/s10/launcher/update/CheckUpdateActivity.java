/*
 * Shows an update dialog in one of three modes, chosen in onCreate from intent extras. The first
 * shows a stored notice, the second shows a stored update log directly, and the third runs a live
 * check whose result CheckResultReceiver writes into the package-visible views. The destroyed
 * flag, set in onDestroy, lets the receiver ignore results that arrive late.
 */
package com.s10.launcher.update;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.s10launcher.galaxy.launcher.R;
import com.umeng.analytics.MobclickAgent;

@Deprecated
public class CheckUpdateActivity extends Activity {

    private final String logTag = "hi_CheckUpdateActivity";

    /**
     * new Handler() binds to the looper of the thread constructing the activity, the main thread,
     * so results are delivered where views may be changed.
     */
    private ResultReceiver resultReceiver = new CheckResultReceiver(this, new Handler());
    private TextView titleView;
    /**
     * These fields are package-private so that CheckResultReceiver, in the same package, can
     * update them directly.
     */
    TextView messageView;
    Button midButton;
    Button cancelButton;
    Button okButton;

    boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.check_update_version_activity);
        titleView = (TextView) findViewById(R.id.custom_title);
        messageView = (TextView) findViewById(R.id.message);

        midButton = (Button) findViewById(R.id.btn_mid);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton = (Button) findViewById(R.id.btn_ok);

        Intent intent = getIntent();
        boolean hasNotice = intent.getBooleanExtra("extra_push_message", false);
        // Notice mode returns early, so neither the stored-log path nor the live check runs.
        if (hasNotice) {
            SharedPreferences sharedPreferences = UpdatePrefs.getInstance(this).getPreferences();
            String noticeMsg = sharedPreferences.getString("notice_show_msg", "");
            titleView.setText(R.string.notice);
            messageView.setText(noticeMsg);

            midButton.setOnClickListener(new NoticeClickListener(this, sharedPreferences));

            return;

        } else {
            titleView.setText(R.string.check_update_title);
            messageView.setText(R.string.checking_update);
            midButton.setOnClickListener(new CheckClickListener(this));
        }

        // The stored log is shown only when it is non-null; otherwise control falls through to a
        // live check, with the "checking" message already set.
        if (intent.getBooleanExtra("EXTRA_UPDATE_LOG_DIRECT", false)) {
            if (UpdatePrefs.getInstance(this).getPreferences().getString(
                    "pref_update_log", null) != null) {
                String changeLog = UpdatePrefs.getInstance(this).getPreferences()
                        .getString("pref_update_log", null);
                messageView.setText(Html.fromHtml(changeLog));
                midButton.setVisibility(View.GONE);
                okButton.setVisibility(View.VISIBLE);
                okButton.setText(R.string.premium_dialog_playstore);
                okButton.setOnClickListener(new UpdateLogClickListener(this));
                return;
            }
        }

        // The receiver is handed to the service so that its result reaches onReceiveResult on the
        // main thread.
        CheckUpdateService.requestCheck(this, resultReceiver);
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported in pairs so the analytics agent can time each session of
        // this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
