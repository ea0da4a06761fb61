/*
 * Checks that game events sent through ChannelUtils.extenInter reach Adjust and ThinkingData once
 * the app has started, initialised and logged in. TdRecorder is registered before start so it sees
 * ThinkingData tracks from then on. Each topic call idles the main looper, so posted work has run
 * before the assertions read Adjust.tracked, the recorder or TDAnalyticsAPI.
 */
package com.m2.m2frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.thinkingdata.analytics.TDAnalyticsAPI;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.m2.sdk.ChannelUtils;
import com.ralledor.core.SdkGlobals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/** The game's events and ThinkingData calls (submitEvent and the td* topics) reach the analytics stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class EventLoggingJobTest {
    @Test
    public void gameEventsReachTheAnalytics() throws Exception {
        TdRecorder td = TdRecorder.register();
        GameStart.start();
        GameStart.init();
        GameStart.login();

        // submitEvent goes to Adjust (consumer 8), which takes only events that have an Adjust token
        topic("submitEvent", "{\"event\":\"sdkCheckout\",\"parameters\":{\"step\":2}}");
        topic("submitEvent", "{\"event\":\"tutorial_done\"}");
        // The expected token is read from SdkGlobals' third-party tokens rather than written into
        // the test.
        String token = SdkGlobals.INSTANCE.getThirdPartyTokens().getAdjust().get("sdkCheckout");
        List<Object> adjust = Adjust.tracked;
        AdjustEvent checkout = (AdjustEvent) adjust.stream()
                .filter(o -> o instanceof AdjustEvent && token.equals(((AdjustEvent) o).eventToken)).findFirst().orElse(null);
        assertNotNull(adjust.toString(), checkout);
        assertEquals("2", checkout.partnerParameters.get("step"));
        // submitEvent sends sdkCheckout to Adjust only, not to ThinkingData.
        assertTrue(td.named("sdkCheckout").isEmpty());

        topic("setAccountId", "{\"accountId\":\"acc-7\"}");
        topic("tdSetSuperProperties", "{\"zone\":\"eu\"}");
        topic("tdTimeEvent", "battle");
        // eventJson is a string that holds JSON; its stage arrives as the number 3. tdTimeEvent
        // for battle before the track is what makes #duration appear.
        topic("tdTrackEvent", "{\"eventName\":\"battle\",\"eventJson\":\"{\\\"stage\\\":3}\"}");
        JSONObject battle = td.named("battle").get(0);
        JSONObject props = battle.getJSONObject("properties");
        assertEquals("acc-7", battle.getString("#account_id"));
        assertEquals(3, props.getInt("stage"));
        assertEquals(3101, props.getInt("platform"));
        assertEquals(1, props.getInt("channel"));
        assertEquals("eu", props.getString("zone"));
        assertTrue(props.has("simulator")); // the game's instance's own super properties
        assertTrue(props.has("#duration"));

        topic("tdUserSet", "{\"nick\":\"Ann\"}");
        topic("tdUserSetOnce", "{\"first_day\":\"d1\"}");
        // setOnce keeps the first value, d1. The two adds of 5 sum to 10.
        topic("tdUserSetOnce", "{\"first_day\":\"d2\"}");
        topic("tdUserAdd", "{\"gold\":5}");
        topic("tdUserAdd", "{\"gold\":5}");
        JSONObject user = TDAnalyticsAPI.userProperties("");
        assertEquals("Ann", user.getString("nick"));
        assertEquals("d1", user.getString("first_day"));
        assertEquals(10, user.getInt("gold"));

        JSONObject preset = new JSONObject(GameStart.extenInter("tdGetPresetProp", "")[2]);
        assertFalse(preset.getString("device_id").isEmpty());
        assertTrue(preset.has("zone_offset"));

        long ahead = System.currentTimeMillis() + 3_600_000L;
        // Calibrated one hour ahead. The app_update event from onStartHotfix must carry a #time
        // within a minute of that, so calibration shifts event times.
        topic("tdCalibrateTime", String.valueOf(ahead));
        topic("onStartHotfix", "");
        String time = td.named("app_update").get(0).getString("#time");
        long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).parse(time).getTime();
        assertTrue(time, Math.abs(at - ahead) < 60_000);

        topic("onLogout", "");
        // accounts records each account id set, acc-7 from setAccountId and then an empty id at
        // logout.
        assertEquals(List.of("acc-7", ""), td.accounts);
    }

    /**
     * Unlike GameStart.extenInter, this waits for no onExtenInterRespone; it only runs what is due
     * on the main looper.
     */
    private static void topic(String topic, String ext) {
        ChannelUtils.extenInter(topic, ext);
        GameStart.idle();
    }
}
