// Stand-in for Google Mobile Ads' ResponseInfo: names the ad source that filled a load.
package com.google.android.gms.ads;

public class ResponseInfo {
    private final AdapterResponseInfo loadedAdapterResponseInfo;

    public ResponseInfo(String adSourceName) {
        loadedAdapterResponseInfo = new AdapterResponseInfo(adSourceName);
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }

    public static class AdapterResponseInfo {
        private final String adSourceName;

        AdapterResponseInfo(String adSourceName) {
            this.adSourceName = adSourceName;
        }

        public String getAdSourceName() {
            return adSourceName;
        }
    }
}
