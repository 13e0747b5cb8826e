package com.s10.ad.billing;

import android.preference.PreferenceManager;
import android.view.View;

class LaterClickListener implements View.OnClickListener {
    static final String PREF_NO_SHOW_PRIME_POPUP = "pref_no_show_prime_popup";
    private final UpgradePrimeDialogActivity activity;

    LaterClickListener(UpgradePrimeDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.noShowCheckBox.isChecked()) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putBoolean(PREF_NO_SHOW_PRIME_POPUP, true).commit();
        }
        activity.finish();
    }
}
