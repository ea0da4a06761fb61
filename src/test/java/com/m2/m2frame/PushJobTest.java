/*
 * Checks the push path: after GameStart.start(), the "getFCMToken" call answers with the messaging
 * token in the third slot of its result. Topic subscribe and unsubscribe calls show up in
 * FirebaseMessaging's topic set. A token passed to M2FCMService.onNewToken becomes both Adjust's
 * push token and the fcm_token user property.
 */
package com.m2.m2frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.thinkingdata.analytics.TDAnalyticsAPI;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.FirebaseMessaging;
import com.m2.sdk.ChannelUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push: the game's token and topic requests, and a new token handed to the messaging service. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    @Test
    public void tokenTopicsAndNewToken() throws Exception {
        GameStart.start();
        assertEquals(FirebaseMessaging.TOKEN, GameStart.extenInter("getFCMToken", "")[2]);

        ChannelUtils.extenInter("subscribeToTopic", "news");
        // The looper is idled before the set is read, so any work the call posted has run.
        GameStart.idle();
        assertTrue(FirebaseMessaging.topics.contains("news"));
        ChannelUtils.extenInter("unsubscribeFromTopic", "news");
        GameStart.idle();
        assertFalse(FirebaseMessaging.topics.contains("news"));

        Robolectric.setupService(M2FCMService.class).onNewToken("token-2");
        assertEquals("token-2", Adjust.pushToken);
        assertEquals("token-2", TDAnalyticsAPI.userProperties("").getString("fcm_token"));
    }
}
