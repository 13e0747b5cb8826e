package com.s10.ad.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingStore;

/** Loads the owned purchases from the store for its listener and starts purchases. */
public class BillingManager {
    private final Activity activity;
    private final PurchasesListener listener;

    public BillingManager(Activity activity, PurchasesListener listener) {
        this.activity = activity;
        this.listener = listener;
        loadPurchases();
    }

    private void loadPurchases() {
        listener.onPurchasesLoaded(BillingStore.queryPurchases());
    }

    public void purchase(String productId) {
        if (BillingStore.launchPurchaseFlow(activity, productId) == BillingStore.RESPONSE_OK) {
            loadPurchases();
        }
    }
}
