/*
 * A click listener that asks the upgrade dialog activity's presenter to purchase one fixed product
 * id each time its view is tapped.
 */
package com.s10.ad.billing;

import android.view.View;

class UpgradeClickListener implements View.OnClickListener {
    static final String PRIME_PRODUCT_ID = "super_s10_prime_version";
    private final UpgradePrimeDialogActivity activity;

    UpgradeClickListener(UpgradePrimeDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.presenter.purchase(PRIME_PRODUCT_ID);
    }
}
