/*
 * Callbacks for the end of billing setup, with its BillingResult, and for the service
 * disconnecting.
 */
package com.solsalor.ddpx.listener;

import com.solsalor.ddpx.model.BillingResult;

public interface ConnectionStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
