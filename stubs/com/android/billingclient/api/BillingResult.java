/*
 * Stand-in for Google Play Billing's BillingResult: the response code the billing stand-in
 * (BillingClient) answers with.
 */
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
