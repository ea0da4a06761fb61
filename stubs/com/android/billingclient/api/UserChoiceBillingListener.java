// Stand-in for Play Billing's UserChoiceBillingListener callback.
package com.android.billingclient.api;

public interface UserChoiceBillingListener {
    void userChoiceBillingResponse(UserChoiceDetails userChoiceDetails);
}
