/*
 * Stand-in for Google Play Billing's ProductDetails. The billing stand-in's store offers no
 * product, so none is ever made.
 */
package com.android.billingclient.api;

public final class ProductDetails {

    private ProductDetails() {
    }
}
