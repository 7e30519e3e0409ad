// Stand-in for Google Play Billing's Purchase: a paid product, a() its purchase token and b() its
// product id. PurchasesResult holds the answer of BillingClient.queryPurchases in its list a.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {

    private final String purchaseToken;
    private final String sku;
    final String type;

    Purchase(String purchaseToken, String sku, String type) {
        this.purchaseToken = purchaseToken;
        this.sku = sku;
        this.type = type;
    }

    public String a() {
        return purchaseToken;
    }

    public String b() {
        return sku;
    }

    public static final class PurchasesResult {
        public final List<Purchase> a;

        PurchasesResult(List<Purchase> purchases) {
            a = purchases;
        }
    }
}
