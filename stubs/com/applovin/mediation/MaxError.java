// Stand-in for AppLovin's MaxError.
package com.applovin.mediation;

public class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getMediatedNetworkErrorCode() {
        // Fixed in this stub, whereas MAX gives the mediated network's own code.
        return 0;
    }

    public String getMediatedNetworkErrorMessage() {
        return "";
    }

    public long getRequestLatencyMillis() {
        return 0;
    }
}
