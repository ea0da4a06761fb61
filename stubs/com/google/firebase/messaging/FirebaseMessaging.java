// Stand-in for Firebase Cloud Messaging: hands out one registration token for this app install (process) and keeps the subscribed topics; no push server.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    public static final String TOKEN = UUID.randomUUID().toString().replace("-", "");
    public static final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Task.onMainThread(() -> TOKEN);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return Task.onMainThread(() -> {
            topics.add(topic);
            return null;
        });
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return Task.onMainThread(() -> {
            topics.remove(topic);
            return null;
        });
    }
}
