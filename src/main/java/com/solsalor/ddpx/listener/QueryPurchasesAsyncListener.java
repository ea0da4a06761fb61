/*
 * A callback that receives a purchases query's BillingResult and the list of Purchase objects
 * found.
 */
package com.solsalor.ddpx.listener;

import com.solsalor.ddpx.model.BillingResult;
import com.solsalor.ddpx.model.Purchase;

import java.util.List;

public interface QueryPurchasesAsyncListener {
    void onQueryPurchasesAsyncResult(BillingResult billingResult, List<Purchase> queryResults);
}
