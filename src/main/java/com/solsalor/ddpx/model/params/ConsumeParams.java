package com.solsalor.ddpx.model.params;

import java.util.Objects;

/**
 * Parameters for consuming product.
 */
public class ConsumeParams {

    /**
     * Purchase token of the purchase to be consumed.
     */
    private final String purchaseToken;

    /**
     * Fails with NullPointerException on a null token; an empty token is still accepted.
     */
    public ConsumeParams(String purchaseToken) {
        Objects.requireNonNull(purchaseToken, "purchaseToken cannot be null");
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
