/*
 * Do-nothing BillingService: every query returns null, consumePurchase has no effect and no call
 * throws, so callers must treat null as the absence of a result.
 */
package com.solsalor.billing;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.List;

public class NullBillingService implements BillingService {
    @Override
    public IBinder asBinder() {
        // No binder backs this object, so it cannot be sent over Binder.
        return null;
    }

    @Override
    public Bundle init(String appToken, Bundle params) {
        return null;
    }

    @Override
    public Bundle getPurchases(String itemType, String appToken) {
        return null;
    }

    @Override
    public Bundle getItemDetails(String itemType, List<String> itemIds, String appToken) {
        return null;
    }

    @Override
    public void consumePurchase(String purchaseToken, String appToken) {
    }

    @Override
    public Intent getBuyIntent(String itemId, String itemType, String developerPayload, String appToken) {
        return null;
    }
}
