// Stand-in for the Google Mobile Ads SDK entry point: records what it is asked; its ads are plain local ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobileAds {
    /** What the SDK and its ads were asked, in order (loads, shows, settings). */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public static RequestConfiguration requestConfiguration;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        calls.add("initialize");
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    public static String getVersion() {
        return "stand-in";
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        calls.add("setRequestConfiguration testDeviceIds=" + configuration.getTestDeviceIds());
        requestConfiguration = configuration;
    }
}
