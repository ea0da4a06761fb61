/*
 * Checks the role's use-time reports after a role is submitted for a logged-in player. Once
 * sdkRoleUseStart is seen, the activity goes through pause and stop and back through start and
 * resume. That must give an sdkRoleUseTime event with the role, server, level and at least one
 * second. Calling recordOnlineTimer directly must then add a second such event.
 */
package com.ralledor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.m2.m2frame.AppActivity;
import com.m2.m2frame.GameStart;
import com.m2.m2frame.TdRecorder;
import com.m2.sdk.ChannelUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Online time: the role's session starts with the role; its use time is reported when the app comes back from the background and at the heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTimeJobTest {
    @Test
    public void theSessionTimeIsReportedAfterTheBackground() throws Exception {
        TdRecorder td = TdRecorder.register();
        ActivityController<AppActivity> game = GameStart.start();
        GameStart.init();
        GameStart.login();
        ChannelUtils.extenInter("submitRoleInfo", "{\"serverId\":\"s-2\",\"serverName\":\"S-2\",\"roleId\":\"r-2\","
                + "\"roleName\":\"Hero\",\"roleLevel\":\"4\",\"vipLevel\":\"1\",\"gameAction\":\"2\"}");
        GameStart.idleUntil(() -> td.last("sdkRoleUseStart") != null, "the role's session start");
        assertEquals("r-2", td.last("sdkRoleUseStart").getString("role_id"));

        // Over a second of real time passes first, so the reported use_time can reach 1.
        Thread.sleep(1100);
        game.pause().stop();
        // Idled between stop and start, so whatever the stop posted has run before the activity
        // comes back.
        GameStart.idle();
        game.start().resume();
        GameStart.idleUntil(() -> td.last("sdkRoleUseTime") != null, "the session's use time");
        JSONObject use = td.last("sdkRoleUseTime");
        assertEquals("r-2", use.getString("role_id"));
        assertEquals("s-2", use.getString("server_id"));
        assertEquals(4, use.getInt("level"));
        assertTrue(use.toString(), use.getInt("use_time") >= 1);

        // the SDK's five-minute heartbeat reports the time played since
        Thread.sleep(1100);
        SdkGlobals.INSTANCE.getTrackingKit().getOnlineListener().recordOnlineTimer();
        GameStart.idleUntil(() -> td.named("sdkRoleUseTime").size() == 2, "the heartbeat's use time");
        assertTrue(td.last("sdkRoleUseTime").getInt("use_time") >= 1);
    }
}
