/*
 * Immutable bundle of setup values that the host app fills in through the nested Builder and
 * passes to init. Each Builder setter stores one value and returns the builder so calls chain, and
 * build copies every field into a new instance, so later setter calls don't alter an object
 * already built. Fields never set stay null or 0.
 */
package com.m2.motutracking;

public class M2InitParams {
    private final String adTrackingAppKey;
    private final int gameId;
    /**
     * Address of the JSON config that DataManager fetches at init; the back URL is only tried when
     * the primary fetch yields an empty result.
     */
    private final String mainJsonUrl;
    private final String mainJsonBackUrl;
    private final int platformId;
    private final int channelId;
    /**
     * Handed straight to DeviceInfoManager, where it is the second choice of device id after IMEI.
     */
    private final String oaid;
    /**
     * Ignored when null or empty; otherwise kept and persisted as the BI device id, replacing any
     * stored one.
     */
    private final String biDeviceId;

    public String getAdTrackingAppKey() {
        return adTrackingAppKey;
    }

    public int getGameId() {
        return gameId;
    }

    public String getMainJsonUrl() {
        return mainJsonUrl;
    }

    public String getMainJsonBackUrl() {
        return mainJsonBackUrl;
    }

    public int getPlatformId() {
        return platformId;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getOaid() {
        return oaid;
    }

    public String getBiDeviceId() {
        return biDeviceId;
    }

    private M2InitParams(Builder builder) {
        this.adTrackingAppKey = builder.adTrackingAppKey;
        this.gameId = builder.gameId;
        this.mainJsonUrl = builder.mainJsonUrl;
        this.mainJsonBackUrl = builder.mainJsonBackUrl;
        this.platformId = builder.platformId;
        this.channelId = builder.channelId;
        this.oaid = builder.oaid;
        this.biDeviceId = builder.biDeviceId;
    }

    public static class Builder {
        private String adTrackingAppKey;
        private int gameId;
        private String mainJsonUrl;
        private String mainJsonBackUrl;
        private int platformId;
        private int channelId;
        private String oaid;
        private String biDeviceId;

        public Builder setAdTrackingAppKey(String adTrackingAppKey) {
            this.adTrackingAppKey = adTrackingAppKey;
            return this;
        }

        public Builder setGameId(int gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder setMainJsonUrl(String mainJsonUrl) {
            this.mainJsonUrl = mainJsonUrl;
            return this;
        }

        public Builder setMainJsonBackUrl(String mainJsonBackUrl) {
            this.mainJsonBackUrl = mainJsonBackUrl;
            return this;
        }

        public Builder setPlatformId(int platformId) {
            this.platformId = platformId;
            return this;
        }

        public Builder setChannelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setOaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public Builder setBiDeviceId(String biDeviceId) {
            this.biDeviceId = biDeviceId;
            return this;
        }


        /**
         * No validation: a builder with nothing set still yields an instance, and DataManager then
         * logs that the config URL is missing.
         */
        public M2InitParams build() {
            return new M2InitParams(this);
        }
    }
}
