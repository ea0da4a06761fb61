/*
 * Backdates the stored first-start timestamp, then sets a game role to see which
 * sdkLoginRetention_N event the SDK sends. With the first start 3 days and a minute ago, the day
 * is 4. Two role calls still send only one event. A gap of 7 days and a minute would be day 8, and
 * no retention event follows for it.
 */
package com.ralledor.core.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.m2.m2frame.GameStart;
import com.m2.m2frame.TdRecorder;
import com.ralledor.core.BaseGameKit;
import com.ralledor.core.SdkGlobals;
import com.ralledor.core.TimeUtils;
import com.ralledor.core.entities.ServerType;
import com.ralledor.core.storage.MutableKVStorage;
import com.ralledor.sdk.utils.AdapterUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The retention event names the day since the device's first start (1-based), once each, up to maxRetentionDays (7). */
@RunWith(RobolectricTestRunner.class)
public class RetentionDaysTest {
    @Test
    public void retentionDayFromTheFirstStart() throws Exception {
        TdRecorder td = TdRecorder.register();
        GameStart.start();
        GameStart.init();
        GameStart.login();
        MutableKVStorage store = SdkGlobals.INSTANCE.getEngine().getPersistentStorage();
        BaseGameKit kit = AdapterUtil.INSTANCE.getSdkCore();
        long now = TimeUtils.currentTimeSeconds();

        // The timestamp is set 3 days and 60 seconds back. That is 3 full days elapsed, which the
        // 1-based count makes day 4.
        store.set("current_device_timestamp", String.valueOf(now - 3 * 86400 - 60));
        kit.setGameRole("r-1", "Hero", "s-1", "S-1", ServerType.ALL, 1, 0, 0, false);
        // A second role call on the same day, now at level 2, must not send day 4 again.
        kit.setGameRole("r-1", "Hero", "s-1", "S-1", ServerType.ALL, 2, 0, 0, false);
        assertEquals(1, td.named("sdkLoginRetention_4").size());
        assertEquals(SdkGlobals.INSTANCE.getPlayerId(), td.last("sdkLoginRetention_4").getString("player_id"));
        assertEquals("r-1", td.last("sdkLoginRetention_4").getString("role_id"));

        // The timestamp is set 7 days and 60 seconds back, which gives day 8, one past the limit.
        store.set("current_device_timestamp", String.valueOf(now - 7 * 86400 - 60));
        kit.setGameRole("r-1", "Hero", "s-1", "S-1", ServerType.ALL, 3, 0, 0, false);
        assertTrue(td.named("sdkLoginRetention_8").isEmpty());
        // Across all events, no retention name other than day 4 appears, so neither the repeat nor
        // day 8 came out under another number.
        assertEquals(0, td.events.stream().filter(e -> e.optString("#event_name").startsWith("sdkLoginRetention_")
                && !e.optString("#event_name").equals("sdkLoginRetention_4")).count());
    }
}
