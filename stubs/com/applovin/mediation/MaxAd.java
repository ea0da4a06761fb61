// Stand-in for AppLovin's MaxAd: one ad filled by the stand-in network, earning nothing.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String placement;

    public MaxAd(String adUnitId, MaxAdFormat format, String placement) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.placement = placement;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getPlacement() {
        return placement;
    }

    public String getNetworkName() {
        return "stand-in";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public double getRevenue() {
        // Always 0 here, whereas MAX reports the impression's estimated revenue.
        return 0;
    }

    public String getRevenuePrecision() {
        return "undefined";
    }
}
