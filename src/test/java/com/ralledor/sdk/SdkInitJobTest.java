/*
 * Starts the game without calling init or login and waits until the SDK has a player. It then
 * checks that the server saw the configurations, third-party-tokens and device login requests.
 * Next it destroys the activity and clears the SDK core, the initialized flag and the player, as a
 * new process would, and starts again. The second start must reach the same player id through a
 * refresh-token login that carries the first player's refresh token.
 */
package com.ralledor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.m2.m2frame.GameStart;
import com.ralledor.core.SdkGlobals;
import com.ralledor.core.entities.Player;
import com.ralledor.sdk.utils.AdapterUtil;
import com.ralledor.stub.server.SdkApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The SDK's init at the program's start: configurations, third-party tokens, then the silent login. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitJobTest {
    @Test
    public void initReachesALoggedInPlayerAndTheNextStartRefreshesIt() throws Exception {
        // start alone is enough here: the SDK's own init and silent login follow from the activity
        // start.
        ActivityController<?> first = GameStart.start();
        GameStart.idleUntil(() -> SdkGlobals.INSTANCE.getPlayer() != null, "a logged-in player");
        Player player = SdkGlobals.INSTANCE.getPlayer();
        assertFalse(player.isExpired());
        List<String> calls = SdkApiServer.calls();
        // The game segment of the path varies, so these requests are matched by pattern.
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.matches("GET /api/v2.0/game/.*/configurations .*")));
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.matches("GET /api/v1.0/game/.*/third-party-tokens .*")));
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("POST /api/v1.0/auth/token {\"platform\":\"device\"")));

        // The next start of the program: a new process keeps only what the SDK stored, not its state in memory.
        first.pause().stop().destroy();
        // These three resets clear only what memory held, so the stored data survives as it would
        // across a process restart.
        AdapterUtil.INSTANCE.setSdkCore(null);
        SdkGlobals.INSTANCE.setInitialized(false);
        SdkGlobals.INSTANCE.setPlayer(null);
        // Server calls made by the second start begin at this index.
        int from = SdkApiServer.calls().size();
        GameStart.start();
        GameStart.idleUntil(() -> SdkGlobals.INSTANCE.getPlayer() != null, "the player again");
        Player again = SdkGlobals.INSTANCE.getPlayer();
        assertEquals(player.getPlayerId(), again.getPlayerId());
        assertFalse(again.isExpired());
        List<String> next = SdkApiServer.calls().subList(from, SdkApiServer.calls().size());
        // The second login uses the stored refresh token instead of the device platform.
        assertTrue(next.toString(), next.stream().anyMatch(c -> c.startsWith("POST /api/v1.0/auth/token {\"platform\":\"refresh-token\"")
                && c.contains(player.getRefreshToken())));
    }
}
