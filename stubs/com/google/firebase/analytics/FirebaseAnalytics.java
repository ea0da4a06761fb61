// Stand-in for Firebase Analytics: keeps the events, user id and consent it is given; no analytics server.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final String APP_INSTANCE_ID = UUID.randomUUID().toString().replace("-", "");
    /** Logged events: name and parameters, in order. */
    public static final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<>());
    public static String userId;
    public static Map<ConsentType, ConsentStatus> consent;

    public enum ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }

    public static class Param {
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }

    public static class Event {
        public static final String PURCHASE = "purchase";
    }

    /**
     * Ignores the context, while the SDK's getInstance needs a non-null one.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Pair<>(name, params));
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent = consentSettings;
    }

    /**
     * Always gives the same random id, even when consent denies analytics storage, where the SDK
     * gives null.
     */
    public Task<String> getAppInstanceId() {
        return Task.onMainThread(() -> APP_INSTANCE_ID);
    }
}
