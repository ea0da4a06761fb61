// Stand-in for Play Billing's PendingPurchasesParams.
package com.android.billingclient.api;

/**
 * Carries no settings; enableOneTimeProducts changes nothing here.
 */
public class PendingPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
