// Stand-in for Google Play Billing's BillingFlowParams: the product to buy and, for a
// subscription change, the old product, its purchase token and the proration mode.
package com.android.billingclient.api;

public final class BillingFlowParams {

    final SkuDetails skuDetails;
    final String oldPurchaseToken;

    private BillingFlowParams(Builder builder) {
        skuDetails = builder.skuDetails;
        oldPurchaseToken = builder.b;
    }

    public static final class Builder {
        // For a subscription change: the old product id, its purchase token (that purchase is
        // replaced when the flow pays) and the proration mode
        public String a;
        public String b;
        public int c;
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }
}
