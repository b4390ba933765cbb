package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Test code only: completes a purchase in the billing stand-in's store, as the Play Store would. */
public final class TestPurchases {

    /**
     * The store records a completed purchase of productId for the app of the given context, and
     * reports it to the listener of each of that app's connected clients.
     */
    public static Purchase complete(Context context, String productId) {
        Context appContext = context.getApplicationContext();
        Purchase purchase = new Purchase(productId, UUID.randomUUID().toString());
        BillingClient.purchasesOf(appContext).add(purchase);
        synchronized (BillingClient.connectedClients) {
            for (BillingClient client : BillingClient.connectedClients) {
                if (client.appContext == appContext && client.listener != null) {
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    client.mainHandler.post(() -> client.listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), purchases));
                }
            }
        }
        return purchase;
    }
}
