// Stand-in for the AppLovin MAX SDK entry point: records what it is asked; its ads are plain local ads.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLovinSdk {
    /** What the SDK and its ads were asked, in order (init, loads, shows). */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    private final Settings settings = new Settings();
    private volatile boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkInitializationConfiguration configuration);
    }

    public static class Settings {
        private boolean verboseLogging;
        private String userIdentifier;

        public void setVerboseLogging(boolean verboseLogging) {
            this.verboseLogging = verboseLogging;
        }

        public boolean isVerboseLoggingEnabled() {
            return verboseLogging;
        }

        public String getUserIdentifier() {
            return userIdentifier;
        }

        public void setUserIdentifier(String userIdentifier) {
            this.userIdentifier = userIdentifier;
        }
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public Settings getSettings() {
        return settings;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        calls.add("initialize sdkKey=" + configuration.getSdkKey() + " provider=" + configuration.getMediationProvider()
                + " adUnitIds=" + configuration.getAdUnitIds());
        // Always succeeds on the next main-loop turn and hands back the given configuration,
        // whereas MAX's listener receives an AppLovinSdkConfiguration built by the SDK.
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.onSdkInitialized(configuration);
        });
    }
}
