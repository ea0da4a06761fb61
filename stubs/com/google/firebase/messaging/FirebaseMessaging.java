// Stand-in for Firebase Cloud Messaging: hands out one registration token for this app install (process); no push server.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    public static final String TOKEN = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Task.onMainThread(() -> TOKEN);
    }

    /** Topics this install is subscribed to. */
    public static final Set<String> TOPICS = ConcurrentHashMap.newKeySet();

    public Task<Void> subscribeToTopic(String topic) {
        return Task.onMainThread(() -> {
            TOPICS.add(topic);
            return null;
        });
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return Task.onMainThread(() -> {
            TOPICS.remove(topic);
            return null;
        });
    }
}
