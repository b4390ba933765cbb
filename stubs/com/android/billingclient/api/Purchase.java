/*
 * Stand-in for Google Play Billing's Purchase: a one-time product the billing stand-in's store
 * holds. Only code among the tests creates one.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String productId;
    private final String purchaseToken;
    private volatile boolean acknowledged = false;

    Purchase(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void acknowledge() {
        acknowledged = true;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
