// Stand-in for Play Billing's LaunchExternalLinkResponseListener callback.
package com.android.billingclient.api;

public interface LaunchExternalLinkResponseListener {
    void onLaunchExternalLinkResponse(BillingResult billingResult);
}
