/*
 * An activity with a dialog's look that shows a boost message and the percentage of memory left,
 * both passed as intent extras by startBoost, and finishes on any tap of its root view.
 */
package com.s10.customwidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.s10launcher.galaxy.launcher.R;

/**
 * A boost's result in a dialog's look: its message and the share of memory left, from a sweep
 * angle of 360. A tap closes it.
 */
public class PopupBoostDialog extends Activity {

    /**
     * The extra keys "message" and "sweepAngle" must match the ones onCreate reads.
     */
    public static void startBoost(Activity activity, String message, float sweepAngle) {
        activity.startActivity(new Intent(activity, PopupBoostDialog.class)
                .putExtra("message", message).putExtra("sweepAngle", sweepAngle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_boost_dialog);
        // The percentage is the sweep angle times 100 / 360, rounded, e.g. 270 gives 75; a missing
        // angle extra gives 0.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.boost_message)).setText(intent.getStringExtra("message"));
        ((TextView) findViewById(R.id.boost_percent)).setText(getString(R.string.boost_memory_left,
                Math.round(intent.getFloatExtra("sweepAngle", 0) * 100 / 360)));
        findViewById(R.id.boost_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
