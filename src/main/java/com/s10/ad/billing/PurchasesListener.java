/*
 * A one-method callback that hands its implementer a List of n values once they are loaded.
 */
package com.s10.ad.billing;

import com.android.billingclient.api.n;

import java.util.List;

public interface PurchasesListener {
    void onPurchasesLoaded(List<n> purchases);
}
