// Stand-in for Play Billing's BillingProgramReportingDetailsParams.
package com.android.billingclient.api;

/**
 * Build checks nothing: an unset program gives 0, and the last one set wins.
 */
public class BillingProgramReportingDetailsParams {
    private final int billingProgram;

    private BillingProgramReportingDetailsParams(int billingProgram) {
        this.billingProgram = billingProgram;
    }

    public int getBillingProgram() {
        return billingProgram;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int billingProgram;

        public Builder setBillingProgram(int billingProgram) {
            this.billingProgram = billingProgram;
            return this;
        }

        public BillingProgramReportingDetailsParams build() {
            return new BillingProgramReportingDetailsParams(billingProgram);
        }
    }
}
