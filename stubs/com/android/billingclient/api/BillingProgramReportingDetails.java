// Stand-in for Play Billing's BillingProgramReportingDetails.
package com.android.billingclient.api;

/**
 * Holds only the token passed to the constructor.
 */
public class BillingProgramReportingDetails {
    private final String externalTransactionToken;

    public BillingProgramReportingDetails(String externalTransactionToken) {
        this.externalTransactionToken = externalTransactionToken;
    }

    public String getExternalTransactionToken() {
        return externalTransactionToken;
    }
}
