package com.solsalor.billing;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.List;

/**
 * No-op BillingService. Every query returns null and consume does nothing, so callers must handle
 * null results.
 */
public class NullBillingService implements BillingService {
    @Override
    public IBinder asBinder() {
        // No binder backs this object.
        return null;
    }

    @Override
    public Bundle init(String packageName, Bundle params) {
        return null;
    }

    @Override
    public Bundle getPurchases(String packageName, String type) {
        return null;
    }

    @Override
    public Bundle getItemDetails(String packageName, List<String> packageList, String type) {
        return null;
    }

    @Override
    public void consumePurchase(String packageValue, String tokenPayload) {
    }

    @Override
    public Intent getBuyIntent(String packageValue, String action, String packageName, String packageContent) {
        return null;
    }
}
