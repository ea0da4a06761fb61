// Stand-in for the Adjust attribution SDK (com.adjust.sdk.Adjust): records what it is asked; no attribution server.
package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Adjust {
    public static AdjustConfig config;
    public static final Map<String, String> globalCallbackParameters = new LinkedHashMap<>();
    /** Every tracked event, ad revenue and third-party sharing setting, in order. */
    public static final List<Object> tracked = new ArrayList<>();
    public static String pushToken;
    /** Waits for an adid, which only the attribution server hands out. */
    public static final List<OnAdidReadListener> adidListeners = new ArrayList<>();

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void addGlobalCallbackParameter(String key, String value) {
        globalCallbackParameters.put(key, value);
    }

    public static void trackEvent(AdjustEvent event) {
        tracked.add(event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        tracked.add(adRevenue);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        tracked.add(sharing);
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
    }

    public static void getAdid(OnAdidReadListener listener) {
        adidListeners.add(listener);
    }

    /** No Play services here, so there is no Google ad id. */
    public static void getGoogleAdId(Context context, OnGoogleAdIdReadListener listener) {
        listener.onGoogleAdIdRead(null);
    }
}
