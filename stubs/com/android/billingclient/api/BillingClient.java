/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), written for
 * this app: only the members MainActivity calls. There is no Play Store here, so the store it
 * talks to answers unpaid: setup succeeds, the user owns no purchase and no product is on offer.
 * Answers come later on the main thread, as the real client's do.
 *
 * Nothing here makes a purchase: only code among the tests can put one in the store.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BillingClient {

    private static final String TAG = "BillingStandIn";

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int ITEM_UNAVAILABLE = 4;
    }

    /** What the store holds for each app (keyed by its application context): its owned purchases. */
    static final Map<Context, List<Purchase>> ownedPurchases = new WeakHashMap<>();
    /** Connected clients, which hear of purchases made outside their own billing flow. */
    static final List<BillingClient> connectedClients = new ArrayList<>();

    final Context appContext;
    final PurchasesUpdatedListener listener;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.appContext = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            synchronized (connectedClients) {
                connectedClients.add(this);
            }
            Log.d(TAG, "Connected");
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
        synchronized (connectedClients) {
            connectedClients.remove(this);
        }
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        mainHandler.post(() -> {
            List<Purchase> purchases = new ArrayList<>();
            if (ProductType.INAPP.equals(params.getProductType())) {
                purchases.addAll(purchasesOf(appContext));
            }
            Log.d(TAG, "Purchases owned: " + purchases.size());
            responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        // The store offers no product, so every asked product comes back unfetched.
        mainHandler.post(() -> {
            Log.d(TAG, "No product on offer for " + params.getProductList().size() + " product(s) asked");
            responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), new QueryProductDetailsResult(new ArrayList<>()));
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Only products the store offers can be bought, and it offers none.
        return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        mainHandler.post(() -> {
            for (Purchase purchase : purchasesOf(appContext)) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.acknowledge();
                }
            }
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
        });
    }

    static List<Purchase> purchasesOf(Context appContext) {
        synchronized (ownedPurchases) {
            List<Purchase> purchases = ownedPurchases.get(appContext);
            if (purchases == null) {
                purchases = new ArrayList<>();
                ownedPurchases.put(appContext, purchases);
            }
            return purchases;
        }
    }
}
