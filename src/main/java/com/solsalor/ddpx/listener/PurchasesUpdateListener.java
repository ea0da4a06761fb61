/*
 * A callback that receives a BillingResult with a single Purchase rather than a list.
 */
package com.solsalor.ddpx.listener;

import com.solsalor.ddpx.model.BillingResult;
import com.solsalor.ddpx.model.Purchase;

public interface PurchasesUpdateListener {
    void onPurchasesUpdated(BillingResult billingResult, Purchase purchase);
}
