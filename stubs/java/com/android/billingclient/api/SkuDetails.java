// Stand-in for Google Play Billing's SkuDetails: a product in the store, b() being its id.
package com.android.billingclient.api;

public final class SkuDetails {

    private final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String b() {
        return sku;
    }
}
