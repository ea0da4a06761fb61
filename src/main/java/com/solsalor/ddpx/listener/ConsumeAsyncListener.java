/*
 * A single callback that delivers the BillingResult of a consume request.
 */
package com.solsalor.ddpx.listener;

import com.solsalor.ddpx.model.BillingResult;

public interface ConsumeAsyncListener {
    void onConsumeAsyncResult(BillingResult billingResult);
}
