/*
 * A getter-only view of one purchase: order and package, products, time, state, signature, JSON,
 * provider, payload and token.
 */
package com.solsalor.ddpx.model;

import java.util.List;

public interface Purchase {
    String getOrderId();

    String getPackageName();

    List<String> getProducts();

    long getPurchaseTime();

    int getPurchaseState();

    String getSignature();

    String getPurchaseJson();

    String getProvider();

    String getDeveloperPayload();

    String getToken();
}
