/*
 * Brings the game to a logged-in state, then sends three events with different TrackingConsumer
 * bit masks and checks which recorders received each one. Each recorder's size is taken before the
 * calls, so every check only looks at entries added afterwards. The td recorder, Firebase,
 * Facebook and Adjust are each checked against the expected event names.
 */
package com.ralledor.core.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.m2.m2frame.GameStart;
import com.m2.m2frame.TdRecorder;
import com.ralledor.core.SdkGlobals;
import com.ralledor.core.tracking.TrackingKit.TrackingConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Each consumer bit sends the event to its SDK; Facebook and Adjust only take events that have their token. */
@RunWith(RobolectricTestRunner.class)
public class ConsumerRoutingTest {
    @Test
    public void eachBitReachesItsSdkAndTokensGateFacebookAndAdjust() throws Exception {
        // The td recorder is registered before start, init and login, so it captures events from
        // the start onward.
        TdRecorder td = TdRecorder.register();
        GameStart.start();
        GameStart.init();
        GameStart.login();
        TrackingKit kit = SdkGlobals.INSTANCE.getTrackingKit();
        // These are the sizes before the three calls. The sublists below start at them, so events
        // sent during start and login don't count.
        int firebase = FirebaseAnalytics.events.size(), facebook = AppEventsLogger.logged.size(), adjust = Adjust.tracked.size();

        // This mask has no bit for the td recorder, so sdkCheckout must not appear there. Facebook
        // and Adjust take it because it has their tokens.
        kit.logEvent("sdkCheckout", Map.of("n", 1), TrackingConsumer.FACEBOOK | TrackingConsumer.ADJUST | TrackingConsumer.TIKTOK);
        // ALL is set but there is no token, so Facebook and Adjust skip this event while the td
        // recorder and Firebase still get it.
        kit.logEvent("no_token", Map.of("n", 2), TrackingConsumer.ALL);
        kit.logEvent("td_only", Map.of("n", 3), TrackingConsumer.DEFAULT);

        assertTrue(td.named("sdkCheckout").isEmpty());
        assertEquals(1, td.named("no_token").size());
        assertEquals(1, td.named("td_only").size());
        // Firebase: its own bit, and Adjust's for an event with an Adjust token
        assertEquals(List.of("sdkCheckout", "no_token"), FirebaseAnalytics.events.subList(firebase, FirebaseAnalytics.events.size())
                .stream().map(e -> e.first).collect(Collectors.toList()));
        // Only sdkCheckout reaches Facebook. The first element of each logged entry is the event
        // name.
        assertEquals(List.of("sdkCheckout"), AppEventsLogger.logged.subList(facebook, AppEventsLogger.logged.size())
                .stream().map(e -> (String) e[0]).collect(Collectors.toList()));
        // Adjust takes the token in place of the name
        List<Object> sent = Adjust.tracked.subList(adjust, Adjust.tracked.size());
        assertEquals(1, sent.size());
        // Exactly one Adjust event is sent, and its token is the one the third-party tokens map to
        // sdkCheckout.
        assertEquals(SdkGlobals.INSTANCE.getThirdPartyTokens().getAdjust().get("sdkCheckout"), ((AdjustEvent) sent.get(0)).eventToken);
    }
}
