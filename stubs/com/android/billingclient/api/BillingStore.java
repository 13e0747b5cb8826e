// Stand-in for the Play Billing store (com.android.billingclient is not served here): it holds the owned
// purchases, none unless a test's own call adds one, and its purchase flow takes no payment: it always
// answers not paid.
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class BillingStore {
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_NOT_PAID = 1;

    private static final List<n> OWNED = new ArrayList<>();

    private BillingStore() {
    }

    /** The purchases the user owns. */
    public static synchronized List<n> queryPurchases() {
        return new ArrayList<>(OWNED);
    }

    /** Starts the purchase of a product; nothing is paid here, so nothing is bought. */
    public static int launchPurchaseFlow(Activity activity, String productId) {
        return RESPONSE_NOT_PAID;
    }

    /** For tests only: the user owns this product. */
    public static synchronized void addPurchase(String productId) {
        OWNED.add(new n(productId));
    }

    /** For tests only: the user owns nothing. */
    public static synchronized void clearPurchases() {
        OWNED.clear();
    }
}
