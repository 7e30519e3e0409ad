// Stand-in for Google Play Billing's BillingClient: connects, answers product queries with one
// SkuDetails per asked id, and runs billing flows that end unpaid (USER_CANCELED) unless a test
// has set payNextFlow. Every answer is posted to the main looper, like the library's callbacks.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class BillingClient {

    /** Set by a test: the next billing flow ends paid with a purchase of the launched product. */
    public static boolean payNextFlow = false;

    public static final class SkuType {
        public static final String SUBS = "subs";
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Purchases paid in this app process, owned by every client as Play keeps them with the
    // account; none until a test's flow pays. A new Application is a new process.
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static Context process;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        if (context.getApplicationContext() != process) {
            process = context.getApplicationContext();
            ownedPurchases.clear();
        }
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /** Answers with one SkuDetails of the asked type for each asked product id. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.type));
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /** The owned purchases of the given type. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : ownedPurchases) {
            if (purchase.type.equals(skuType)) {
                purchases.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(purchases);
    }

    /**
     * Ends the flow through the purchases listener: cancelled by the user, or, when payNextFlow is
     * set, paid with a new purchase of the launched product that replaces the old one named in the
     * params.
     */
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!payNextFlow) {
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
            return;
        }
        payNextFlow = false;
        SkuDetails skuDetails = params.skuDetails;
        Purchase purchase = new Purchase(UUID.randomUUID().toString(), skuDetails.b(), skuDetails.type);
        ownedPurchases.removeIf(owned -> owned.a().equals(params.oldPurchaseToken));
        ownedPurchases.add(purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases));
    }
}
