// Stand-in for the Play Billing client's purchase class (com.android.billingclient is not served here):
// an owned purchase, whose a() is its product id.
package com.android.billingclient.api;

public class n {
    private final String productId;

    public n(String productId) {
        this.productId = productId;
    }

    /** The product id of this purchase. */
    public String a() {
        return productId;
    }
}
