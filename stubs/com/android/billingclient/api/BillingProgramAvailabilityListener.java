// Stand-in for Play Billing's BillingProgramAvailabilityListener callback.
package com.android.billingclient.api;

public interface BillingProgramAvailabilityListener {
    void onBillingProgramAvailabilityResponse(BillingResult billingResult, boolean isAvailable);
}
