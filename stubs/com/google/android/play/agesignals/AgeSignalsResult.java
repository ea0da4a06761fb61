// Stand-in for Play Age Signals' AgeSignalsResult.
package com.google.android.play.agesignals;

import java.util.Date;

public class AgeSignalsResult {
    private final String installId;
    private final Integer userStatus;
    private final Integer ageLower;
    private final Integer ageUpper;
    private final Date mostRecentApprovalDate;

    public AgeSignalsResult(String installId, Integer userStatus, Integer ageLower, Integer ageUpper, Date mostRecentApprovalDate) {
        this.installId = installId;
        this.userStatus = userStatus;
        this.ageLower = ageLower;
        this.ageUpper = ageUpper;
        this.mostRecentApprovalDate = mostRecentApprovalDate;
    }

    public String installId() {
        return installId;
    }

    public Integer userStatus() {
        return userStatus;
    }

    public Integer ageLower() {
        return ageLower;
    }

    public Integer ageUpper() {
        return ageUpper;
    }

    public Date mostRecentApprovalDate() {
        return mostRecentApprovalDate;
    }
}
