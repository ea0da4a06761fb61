/*
 * Immutable holder for one purchase: the constructor stores all ten values and each getter hands
 * one back unchanged to Purchase callers. Nothing is validated or parsed here; purchaseJson and
 * signature are kept as the strings supplied.
 */
package com.solsalor.ddpx.model;

import java.util.List;

/**
 * Purchase as reported by the tester app.
 */
public class PurchaseItem implements Purchase {

    private final List<String> products;
    private final String orderId;
    /**
     * Held as the int given; no mapping to named states happens here.
     */
    private final int purchaseState;
    private final long purchaseTime;
    private final String developerPayload;
    private final String token;
    private final String provider;
    private final String purchaseJson;
    private final String signature;
    private final String packageName;

    public PurchaseItem(List<String> products, String orderId, int purchaseState, long purchaseTime,
                        String developerPayload, String token, String provider, String purchaseJson,
                        String signature, String packageName) {
        // The list is kept by reference rather than copied, so later changes made through the
        // caller's list, or through the list getProducts returns, show up in this object.
        this.products = products;
        this.orderId = orderId;
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
        this.token = token;
        this.provider = provider;
        this.purchaseJson = purchaseJson;
        this.signature = signature;
        this.packageName = packageName;
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public List<String> getProducts() {
        // Returns the same list instance stored in the constructor, not a copy.
        return products;
    }

    @Override
    public long getPurchaseTime() {
        return purchaseTime;
    }

    @Override
    public int getPurchaseState() {
        return purchaseState;
    }

    @Override
    public String getSignature() {
        return signature;
    }

    @Override
    public String getPurchaseJson() {
        return purchaseJson;
    }

    @Override
    public String getProvider() {
        return provider;
    }

    @Override
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String getToken() {
        return token;
    }
}
