/*
 * Tests MgrRequestRetry against the TrackingServer. Saved entries live as a JSON array under
 * failed_requests in the m2_request_retry_manager preferences, each with the uuid, urlTag, params
 * and timestamp that entry() builds. The first test seeds a 31-day-old entry and a one-hour-old
 * one, and expects only the newer one to be resent, 5 s after construction, and then removed. The
 * second adds a request for a failing path and expects exactly three tries, with the entry still
 * stored afterwards.
 */
package com.m2.motutracking.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.m2.m2frame.GameStart;
import com.m2.motutracking.stub.server.TrackingServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The tracking retry queue: saved requests are resent at the next start, failed ones after 5, 30 and 60 s. */
@RunWith(RobolectricTestRunner.class)
public class MgrRequestRetryTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences saved = app.getSharedPreferences("m2_request_retry_manager", Context.MODE_PRIVATE);

    @Test
    public void savedRequestsAreResentToTheTrackingServerAtTheNextStart() throws Exception {
        TrackingServer server = GameStart.tracking();
        // The store is seeded only once the tracking URL is set, so the resend has a server
        // address.
        waitFor(() -> MgrEventTracking.getInstance().getUrl().startsWith("http://"), "the tracking's start");
        long now = System.currentTimeMillis();
        saved.edit().putString("failed_requests", new JSONArray()
                .put(entry("expired-1", now - 31L * 24 * 3600 * 1000))
                .put(entry("saved-1", now - 3_600_000)).toString()).commit();

        new MgrRequestRetry(app); // as the next start makes it, once the tracking has its server URLs
        // The main looper's clock stops 1 ms short of 5 s, when nothing may be sent yet; the next
        // millisecond makes the resend due.
        idleFor(4_999);
        assertEquals(0, count(server, "/bi/event/receive", "saved-1"));
        idleFor(1);
        waitFor(() -> count(server, "/bi/event/receive", "saved-1") == 1, "the saved request");
        waitFor(() -> "[]".equals(saved.getString("failed_requests", "")), "the answered request to leave the store");
        assertEquals(0, count(server, "/bi/event/receive", "expired-1"));
    }

    @Test
    public void aFailedRequestIsRetriedAfter5Then30Then60Seconds() throws Exception {
        TrackingServer server = GameStart.tracking();
        MgrRequestRetry retry = new MgrRequestRetry(app);
        retry.addFailedRequest("http://serverlist.game.test:8093/gone/bi/event/receive", "bi",
                entry("failing-1", 0).getJSONObject("params"), "failing-1", System.currentTimeMillis());
        int[] waits = {5_000, 30_000, 60_000};
        for (int i = 0; i < waits.length; i++) {
            // Each delay is split the same way: 1 ms before it, the count still equals the number
            // of earlier tries.
            idleFor(waits[i] - 1);
            assertEquals(i, count(server, "/gone/bi/event/receive", "failing-1"));
            idleFor(1);
            int tries = i + 1;
            waitFor(() -> count(server, "/gone/bi/event/receive", "failing-1") == tries, "try " + tries);
            synchronized (retry) {
                // the failed try has scheduled the next one
            }
        }
        // Ten more minutes of looper time plus 300 ms of real time must bring no fourth try; after
        // three failures the entry is kept in the store instead.
        idleFor(600_000);
        Thread.sleep(300);
        assertEquals(3, count(server, "/gone/bi/event/receive", "failing-1"));
        assertTrue(saved.getString("failed_requests", "").contains("failing-1"));
    }

    private static JSONObject entry(String uuid, long timestamp) throws Exception {
        JSONObject params = new JSONObject().put("event_name", "activate").put("device_id", "device-1").put("uuid", uuid);
        return new JSONObject().put("uuid", uuid).put("urlTag", "bi").put("params", params).put("timestamp", timestamp);
    }

    private static long count(TrackingServer server, String path, String uuid) {
        // Paths are compared exactly, so /gone/bi/event/receive and /bi/event/receive are counted
        // apart.
        return server.received().stream().filter(r -> r[0].equals(path) && r[1].contains(uuid)).count();
    }

    private static void idleFor(long ms) {
        // Runs only what the main looper has due within the span; results that arrive off the
        // looper are polled for with waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        // Polls every 10 ms of real time for up to GameStart.WAIT_MS, then fails with the
        // description of what was awaited.
        long end = System.currentTimeMillis() + GameStart.WAIT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what + " within " + GameStart.WAIT_MS + " ms");
            }
            Thread.sleep(10);
        }
    }
}
