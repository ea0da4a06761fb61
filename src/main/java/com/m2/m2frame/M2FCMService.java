package com.m2.m2frame;

import com.google.firebase.messaging.FirebaseMessaging;
import com.m2.sdk.ChannelUtils;
import com.ralledor.sdk.service.FirebaseMessagingServiceImpl;

/**
 * The messaging service: the SDK's (new tokens go to its analytics and attribution) plus the
 * game's token and topic requests.
 */
public class M2FCMService extends FirebaseMessagingServiceImpl {

    /** Answers the game under "getFCMToken" with the token, or "" when there is none. */
    public static void getToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            String token = task.isSuccessful() && task.getResult() != null ? task.getResult() : "";
            ChannelUtils.onExtenInterRespone("getFCMToken", token);
        });
    }

    public static void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public static void unsubscribeFromTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }
}
