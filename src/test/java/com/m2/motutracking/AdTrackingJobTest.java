/*
 * Checks the tracking sent at app start to the TrackingServer from GameStart.tracking(). The test
 * waits until the BI event, ad activate and ad start posts have all arrived. It then checks that
 * the server list was fetched first, checks the fields of the activate and BI bodies, and finally
 * waits for both sent flags to be stored in preferences. body() finds the first request received
 * for a path and parses its body as JSON.
 */
package com.m2.motutracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.m2.m2frame.GameStart;
import com.m2.m2frame.PlatformInfo;
import com.m2.motutracking.mgr.Utils;
import com.m2.motutracking.stub.server.TrackingServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** At the app's start the game's ad and BI tracking reads the server list and sends activate, start and the BI activate event. */
@RunWith(RobolectricTestRunner.class)
public class AdTrackingJobTest {
    @Test
    public void theStartIsTracked() throws Exception {
        GameStart.start();
        TrackingServer server = GameStart.tracking();
        GameStart.idleUntil(() -> body(server, "/bi/event/receive") != null && body(server, "/ad/receive/activate") != null
                && body(server, "/ad/receive/start") != null, "the tracking posts");
        // The server list is the very first request received, ahead of all three posts.
        assertEquals("/server_list.json", server.received().get(0)[0]);

        JSONObject activate = body(server, "/ad/receive/activate");
        assertEquals("showbiz-ad", activate.getString("app_key"));
        assertEquals(PlatformInfo.mtDeviceId, activate.getString("device_id"));
        assertEquals("android", activate.getString("os"));
        assertFalse(body(server, "/ad/receive/start").getString("uuid").isEmpty());

        JSONObject bi = body(server, "/bi/event/receive");
        assertEquals("activate", bi.getString("event_name"));
        assertEquals(1001, bi.getInt("game_id"));
        assertEquals(PlatformInfo.mtBiDeviceId, bi.getString("device_id"));
        assertEquals(3101, bi.getJSONObject("properties").getInt("platform"));
        assertEquals(1, bi.getJSONObject("properties").getInt("channel"));
        // answered with code 0, so neither is sent again at the next start
        GameStart.idleUntil(() -> Utils.getBoolean(RuntimeEnvironment.getApplication(), "has_send_install", false)
                && Utils.getBoolean(RuntimeEnvironment.getApplication(), "has_send_event_activate", false), "the sent flags");
    }

    static JSONObject body(TrackingServer server, String path) {
        for (String[] r : server.received()) {
            if (r[0].equals(path)) {
                try {
                    return new JSONObject(r[1]);
                } catch (Exception e) {
                    // A body that is not JSON fails the test, with the raw body as the message.
                    throw new AssertionError(r[1], e);
                }
            }
        }
        // Null means no request for that path has arrived yet, which is what the idleUntil
        // conditions poll for.
        return null;
    }
}
