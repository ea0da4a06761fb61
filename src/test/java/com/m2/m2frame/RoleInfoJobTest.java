/*
 * Checks what submitRoleInfo does for a logged-in player. The first submission, at level 1 and VIP
 * 0, must give one upload to the game-role endpoint, the update, create, session start and day-1
 * retention events, an account login under the role id, and the server name as a user property. It
 * must also send sdkCreateRole on to Firebase, Facebook and Adjust. A second submission, at level
 * 5 and VIP 2, must give level-up and VIP-up events with old and new values, while create and
 * retention stay at one each.
 */
package com.m2.m2frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import cn.thinkingdata.analytics.TDAnalyticsAPI;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.m2.sdk.ChannelUtils;
import com.ralledor.core.SdkGlobals;
import com.ralledor.stub.server.SdkApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** submitRoleInfo: the role goes to the SDK, is uploaded to the SDK API server and tracked (role, create, level, VIP, retention). */
@RunWith(RobolectricTestRunner.class)
public class RoleInfoJobTest {
    @Test
    public void theRoleIsUploadedAndTracked() throws Exception {
        // Registered before the start, so events tracked during start and login are recorded too.
        TdRecorder td = TdRecorder.register();
        GameStart.start();
        GameStart.init();
        GameStart.login();

        ChannelUtils.extenInter("submitRoleInfo", role(1, 0, "3"));
        GameStart.idleUntil(() -> uploads() == 1 && td.last("sdkRoleUseStart") != null, "the role's upload and session start");
        JSONObject update = td.last("sdkUpdateRole");
        assertEquals("r-1", update.getString("role_id"));
        assertEquals("s-1", update.getString("server_id"));
        assertNotNull(td.last("sdkCreateRole"));
        assertEquals(SdkGlobals.INSTANCE.getPlayerId(), td.last("sdkLoginRetention_1").getString("player_id"));
        assertTrue(td.accounts.contains("r-1"));
        assertEquals("S-1", TDAnalyticsAPI.userProperties("").getString("role_current_server_name"));
        // sdkCreateRole goes to every sink; Facebook and Adjust take it because it has their tokens
        assertTrue(FirebaseAnalytics.events.stream().anyMatch(e -> e.first.equals("sdkCreateRole")));
        assertTrue(AppEventsLogger.logged.stream().anyMatch(e -> e[0].equals("sdkCreateRole")));
        // The Adjust event is matched by the token configured for sdkCreateRole, not by its name.
        String token = SdkGlobals.INSTANCE.getThirdPartyTokens().getAdjust().get("sdkCreateRole");
        assertTrue(Adjust.tracked.stream().anyMatch(e -> e instanceof AdjustEvent && token.equals(((AdjustEvent) e).eventToken)));

        ChannelUtils.extenInter("submitRoleInfo", role(5, 2, "2"));
        GameStart.idleUntil(() -> uploads() == 2, "the second upload");
        JSONObject levelUp = td.last("sdkLevelUp");
        // role() sends levels as strings, but they are read back here as ints: old_level 1 comes
        // from the first submission and new_level 5 from this one.
        assertEquals(1, levelUp.getInt("old_level"));
        assertEquals(5, levelUp.getInt("new_level"));
        assertEquals(0, td.last("sdkVipLevelUp").getInt("old_vip_level"));
        assertEquals(2, td.last("sdkVipLevelUp").getInt("new_vip_level"));
        // Submitting the same role id again must not repeat the creation or the day-1 retention
        // event.
        assertEquals(1, td.named("sdkCreateRole").size());
        assertEquals(1, td.named("sdkLoginRetention_1").size());
    }

    private static String role(int level, int vip, String gameAction) throws Exception {
        return new JSONObject().put("serverId", "s-1").put("serverName", "S-1").put("roleId", "r-1").put("roleName", "Hero")
                .put("roleLevel", String.valueOf(level)).put("vipLevel", String.valueOf(vip)).put("coin", "10")
                .put("gameAction", gameAction).toString();
    }

    private static long uploads() {
        // The trailing space after the path keeps longer paths that begin with the same text out
        // of the count.
        return SdkApiServer.calls().stream().filter(c -> c.startsWith("POST /api/v1.0/player/game-role ") && c.contains("r-1")).count();
    }
}
