// Stand-in for the Adjust SDK's third-party sharing setting: keeps what is set on it.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class AdjustThirdPartySharing {
    public final Boolean isEnabled;
    /** Each entry: partner name, key, value. */
    public final List<String[]> granularOptions = new ArrayList<>();

    public AdjustThirdPartySharing(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void addGranularOption(String partnerName, String key, String value) {
        granularOptions.add(new String[] {partnerName, key, value});
    }
}
