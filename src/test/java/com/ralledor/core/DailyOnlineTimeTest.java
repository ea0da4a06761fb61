/*
 * Drives OnlineTracker.reportOnlineEvent directly. It reads both the sdkDeviceDailyUseTime step
 * events, through TdRecorder, and the counters in the engine's persistent storage. Each time a
 * day's total passes a multiple of 600 s, one more step is sent. The second half covers sessions
 * recorded near midnight, including one whose stored day is yesterday.
 */
package com.ralledor.core;

import static org.junit.Assert.assertEquals;

import com.m2.m2frame.GameStart;
import com.m2.m2frame.TdRecorder;
import com.ralledor.core.entities.OnlineData;
import com.ralledor.core.storage.MutableKVStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Reported use times add up to the day's online total; each 600 s step is one sdkDeviceDailyUseTime_N event. A session
 * recorded in yesterday's last ten minutes counts for yesterday, with yesterday's own steps; older ones are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyOnlineTimeTest {
    @Test
    public void useTimesAddUpToDailySteps() throws Exception {
        TdRecorder td = TdRecorder.register();
        GameStart.start();
        GameStart.idleUntil(() -> SdkGlobals.INSTANCE.getEngine() != null, "the SDK's engine");
        MutableKVStorage store = SdkGlobals.INSTANCE.getEngine().getPersistentStorage();
        OnlineTracker tracker = SdkGlobals.INSTANCE.getTrackingKit().getOnlineListener();
        int now = TimeUtils.currentTimeSeconds();
        int today = (int) TimeUtils.startOfDayEpochSeconds(now);

        report(tracker, now, 400);
        // 400 s is still below the first 600 s step, so nothing is sent.
        assertEquals(List.of(), steps(td));
        report(tracker, now, 400);
        report(tracker, now, 1300);
        // 800 s passes 600 (step _1); adding 1300 gives 2100, which passes 1200 and 1800, so _2
        // and _3 follow in order, and the top step stored is 3.
        assertEquals(List.of("_1", "_2", "_3"), steps(td));
        assertEquals("2100", store.get("ol_total"));

        report(tracker, today - 300, 700);
        // Recorded 300 s before midnight, the 700 s go to yesterday's total and send yesterday's
        // own step _1, while today's top step stays 3.
        assertEquals(List.of("_1", "_2", "_3", "_1"), steps(td));
        assertEquals("700", store.get("ol_total_y"));
        assertEquals("1", store.get("ol_lv_max_y"));
        assertEquals("3", store.get("ol_lv_max"));

        report(tracker, today - 4000, 700);
        // 4000 s before midnight is outside the last ten minutes, so those 700 s are not added;
        // today's 2100 + 500 = 2600 passes 2400, which sends _4.
        report(tracker, now, 500);
        assertEquals(List.of("_1", "_2", "_3", "_1", "_4"), steps(td));
        assertEquals("700", store.get("ol_total_y"));

        // Yesterday ended at 1150 s (step 1 sent); its last session, reported after midnight before any of today's, adds to it.
        store.set("ol_date", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(today * 1000L - 1)));
        store.set("ol_total", "1150");
        store.set("ol_lv_max", "1");
        // 1150 + 100 = 1250 passes 1200, so step _2 follows yesterday's stored step 1.
        report(tracker, today - 300, 100);
        assertEquals(List.of("_1", "_2", "_3", "_1", "_4", "_2"), steps(td));
    }

    private static void report(OnlineTracker tracker, int recordTime, int seconds) {
        OnlineData data = new OnlineData();
        data.setRoleId("r-1");
        data.setServerId("s-1");
        data.setRecordTime(recordTime);
        data.setOnlineDuration(seconds);
        tracker.reportOnlineEvent("sdkRoleUseTime", data);
    }

    private static List<String> steps(TdRecorder td) {
        // Keeps only the step suffixes in the order tracked, so a "_1" from each of two days both
        // appear.
        return td.events.stream().map(e -> e.optString("#event_name")).filter(n -> n.startsWith("sdkDeviceDailyUseTime"))
                .map(n -> n.substring("sdkDeviceDailyUseTime".length())).collect(Collectors.toList());
    }
}
