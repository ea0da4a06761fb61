// Stand-in for the Adjust SDK's configuration: keeps the settings it is given.
package com.adjust.sdk;

import android.content.Context;

import java.util.List;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public final Context context;
    public final String appToken;
    public final String environment;
    public LogLevel logLevel;
    public String fbAppId;
    public boolean sendInBackground;
    public boolean costDataInAttribution;
    public int eventDeduplicationIdsMaxSize;
    public List<String> urlStrategyDomains;
    public OnAttributionChangedListener onAttributionChangedListener;
    public String defaultTracker;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setFbAppId(String fbAppId) {
        this.fbAppId = fbAppId;
    }

    public void enableSendingInBackground() {
        sendInBackground = true;
    }

    public void enableCostDataInAttribution() {
        costDataInAttribution = true;
    }

    public void setEventDeduplicationIdsMaxSize(int size) {
        eventDeduplicationIdsMaxSize = size;
    }

    /**
     * The flags for subdomains and data residency are dropped here, while the Adjust SDK keeps
     * both with the domains for its URL strategy.
     */
    public void setUrlStrategy(List<String> domains, boolean useSubdomains, boolean isDataResidency) {
        urlStrategyDomains = domains;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        onAttributionChangedListener = listener;
    }

    public void setDefaultTracker(String defaultTracker) {
        this.defaultTracker = defaultTracker;
    }
}
