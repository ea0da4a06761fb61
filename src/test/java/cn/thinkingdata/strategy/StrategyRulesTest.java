/*
 * Exercises the strategy rules a task rests on by building StrategyTask objects from JSON made
 * with StrategyMessageJobTest.task, then feeding them RuleContext events or reading their period,
 * limit and result objects. One task is called repeatedly within a test, so counts, sums and
 * flushes build up from call to call. The period checks compare derived ranges with the current
 * clock. setUp gives TDStrategy and PrefsManager the Robolectric application before each test. The
 * audience and content tests also need client params added through TDRemoteConfig before the tasks
 * read them.
 */
package cn.thinkingdata.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Pair;

import cn.thinkingdata.remoteconfig.TDRemoteConfig;
import cn.thinkingdata.remoteconfig.task.TaskExecutor;
import cn.thinkingdata.strategy.core.period.CalendarPeriod;
import cn.thinkingdata.strategy.core.period.DayPeriod;
import cn.thinkingdata.strategy.core.period.LookbackPeriod;
import cn.thinkingdata.strategy.core.period.PeriodConfig;
import cn.thinkingdata.strategy.core.period.PeriodParams;
import cn.thinkingdata.strategy.core.result.TDStrategyResult;
import cn.thinkingdata.strategy.core.task.StrategyTask;
import cn.thinkingdata.strategy.core.trigger.Trigger;
import cn.thinkingdata.strategy.rules.api.Rule;
import cn.thinkingdata.strategy.rules.api.RuleContext;
import cn.thinkingdata.strategy.rules.filters.contition.EQRule;
import cn.thinkingdata.strategy.rules.support.composite.UnitRuleGroup;
import cn.thinkingdata.strategy.utils.PrefsManager;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules a task rests on: event count and property sum, period windows, frequency caps and
 * the audience.
 */
@RunWith(RobolectricTestRunner.class)
public class StrategyRulesTest {
    /**
     * Every task is built for this app id and user1. The channel-cap test relies on two such tasks
     * reaching the same counted state through their shared channel id.
     */
    private static final String APP_ID = "app-rules";
    /**
     * Declared long, so products such as 10 * 24 * HOUR are computed in long arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;

    /**
     * Runs before each test so every task built in it has a context and initialised preferences.
     * Robolectric gives each test its own application.
     */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        TDStrategy.mContext = app;
        PrefsManager.getInstance().init(app);
    }

    /**
     * Wraps one event definition in a one-element trigger-rule array with eventTriggerType 3 and
     * eventTriggerCaliberType 1, the shape whose counts and sums the first test sees build up
     * across calls. The event object supplies eventName, key and num, and for sums the analysis,
     * quota and uceCalSymbol fields.
     */
    private static JSONArray eventRule(JSONObject event) throws Exception {
        return new JSONArray().put(new JSONObject().put("eventTriggerType", 3)
                .put("eventTriggerCaliberType", 1).put("events", new JSONArray().put(event)));
    }

    /**
     * extra carries the task-level keys each test adds, such as frequency limits, channel touch
     * limits, audience and content.
     */
    private static StrategyTask task(String taskId, JSONArray triggerRule, JSONObject extra) throws Exception {
        return new StrategyTask(APP_ID, "user1", StrategyMessageJobTest.task(taskId, triggerRule, extra));
    }

    /**
     * One tracked event as a RuleContext: #event_name plus a single property. That is enough for
     * the name match and for the one quota property the sum test adds up.
     */
    private static RuleContext event(String name, String key, Object value) {
        RuleContext context = new RuleContext();
        context.put("#event_name", name);
        context.put(key, value);
        return context;
    }

    /**
     * Tolerates less than five seconds of difference, because the test's now and the time the
     * period classes read are taken at different moments. The failure message shows both values.
     */
    private static void assertNear(long expected, long actual) {
        assertTrue(expected + " vs " + actual, Math.abs(expected - actual) < 5000);
    }

    /**
     * With num 3 the task fires on the third buy. The sell event matches no event name and adds
     * nothing, so the calls go false, false, false, true.
     */
    @Test
    public void eventCountAndPropertySumCountAcrossEvents() throws Exception {
        StrategyTask count = task("count", eventRule(new JSONObject().put("eventName", "buy").put("key", "kb").put("num", 3)), new JSONObject());
        assertFalse(count.checkTriggers(event("buy", "n", 1)));
        assertFalse(count.checkTriggers(event("sell", "n", 1)));
        assertFalse(count.checkTriggers(event("buy", "n", 1)));
        assertTrue(count.checkTriggers(event("buy", "n", 1)));
        // The counted events are used up: counting starts again.
        assertFalse(count.checkTriggers(event("buy", "n", 1)));

        // The amount property of each pay event is added towards num 100.
        StrategyTask sum = task("sum", eventRule(new JSONObject().put("eventName", "pay").put("key", "kp").put("num", 100)
                .put("analysis", "A103").put("quota", "amount").put("uceCalSymbol", "C030")), new JSONObject());
        assertFalse(sum.checkTriggers(event("pay", "amount", 40.0)));
        // A value that is not a number adds nothing and does not break the running sum, which
        // stays at 40.
        assertFalse(sum.checkTriggers(event("pay", "amount", "no number")));
        assertFalse(sum.checkTriggers(event("pay", "amount", 30.5)));
        // 40 + 30.5 + 29.5: the stored fractions count.
        assertTrue(sum.checkTriggers(event("pay", "amount", 29.5)));
    }

    @Test
    public void periodWindows() throws Exception {
        long now = System.currentTimeMillis();
        // The service window runs from ten days back to ten days ahead, so it clips none of the
        // ranges built from it below.
        PeriodParams service = new PeriodParams();
        service.startTime = now - 10 * 24 * HOUR;
        service.endTime = now + 10 * 24 * HOUR;
        PeriodConfig twoHours = new PeriodConfig();
        twoHours.count = 2;
        twoHours.unit = 4;
        // The test expects LookbackPeriod with count 2 and unit 4 to span from now minus two hours
        // to now.
        Pair<Long, Long> lookback = new LookbackPeriod(service, twoHours).getRange();
        assertNear(now - 2 * HOUR, lookback.first);
        assertNear(now, lookback.second);

        PeriodParams lateStart = new PeriodParams();
        lateStart.startTime = now - HOUR;
        PeriodConfig oneDay = new PeriodConfig();
        oneDay.count = 1;
        oneDay.unit = 1;
        // The service began one hour ago, later than the one-day look-back reaches, so the start
        // is clipped to exactly the service start. That is why this check is assertEquals, not
        // assertNear.
        assertEquals(now - HOUR, (long) new LookbackPeriod(lateStart, oneDay).getRange().first);

        // Midnight at the start of today in the default time zone. The calendar-based ranges below
        // are expected to sit on this boundary exactly.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long today = midnight.getTimeInMillis();
        PeriodConfig oneWeek = new PeriodConfig();
        oneWeek.count = 1;
        oneWeek.unit = 2;
        // The test expects count 1 with unit 2 to give the seven days ending at next midnight, not
        // at now.
        Pair<Long, Long> week = new CalendarPeriod(service, oneWeek).getRange();
        assertEquals(today + 24 * HOUR - 7 * 24 * HOUR, (long) week.first);
        assertEquals(today + 24 * HOUR, (long) week.second);

        // Whole two-day cycles from the service start five days ago: the current one began yesterday.
        PeriodParams fiveDaysAgo = new PeriodParams();
        fiveDaysAgo.startTime = today - 5 * 24 * HOUR;
        fiveDaysAgo.endTime = now + 10 * 24 * HOUR;
        PeriodConfig twoDays = new PeriodConfig();
        twoDays.count = 2;
        twoDays.unit = 1;
        // Cycle starts fall at today minus 5, 3 and 1 days. Now lies in the last cycle, so the
        // range runs from yesterday's midnight to tomorrow's.
        DayPeriod cycle = new DayPeriod(fiveDaysAgo, twoDays);
        assertNear(today - 24 * HOUR, cycle.getRange().first);
        assertNear(today + 24 * HOUR, cycle.getRange().second);
        assertTrue(cycle.isActive());

        // A task past its end date is out of its validity period.
        JSONObject expired = StrategyMessageJobTest.task("old", new JSONArray(), new JSONObject()).put("endDate", "2021-01-01 00:00:00");
        // endDate uses the yyyy-MM-dd HH:mm:ss text form. A past value alone makes isWithinPeriod
        // false here.
        assertFalse(new StrategyTask(APP_ID, "user1", expired).isWithinPeriod());

        // A trigger's look-back window (windowGap) bounds the counted events.
        JSONArray windowRule = new JSONArray().put(new JSONObject().put("eventTriggerType", 1).put("windowGap", 30)
                .put("windowGapTimeUnit", "minute").put("events", new JSONArray().put(new JSONObject().put("eventName", "e"))));
        // windowGap 30 with the unit minute starts the trigger's period half an hour back, HOUR /
        // 2.
        Trigger trigger = (Trigger) task("window", windowRule, new JSONObject()).triggers.get(0);
        assertNear(now - HOUR / 2, trigger.getPeriod().getRange().first);
    }

    @Test
    public void frequencyCapsPerTaskAndPerChannel() throws Exception {
        // frequencyLimits is given as a JSON string rather than a nested object, as
        // channelTouchLimitsRuleDef is below.
        JSONObject limits = new JSONObject().put("frequencyLimits", new JSONObject().put("enableFrequencyLimits", true)
                .put("ruleList", new JSONArray().put(new JSONObject().put("maxTimes", 2).put("ruleType", "TIME_CYCLE")
                        .put("timeCycleNumber", 1).put("timeCycleUnit", "day"))).toString());
        StrategyTask limited = task("cap-task", new JSONArray(), limits);
        // With maxTimes 2 per one day, isExceeded stays false after no flush and after one flush,
        // and turns true after the second. Each flush counts one delivery.
        assertFalse(limited.frequencyLimit.isExceeded());
        limited.frequencyLimit.flush();
        assertFalse(limited.frequencyLimit.isExceeded());
        limited.frequencyLimit.flush();
        assertTrue(limited.frequencyLimit.isExceeded());

        JSONObject touch = new JSONObject().put("channelId", "cap-channel").put("enableChannelTouchLimits", true)
                .put("channelTouchLimitsRuleDef", new JSONArray().put(new JSONObject().put("maxTimes", 1)
                        .put("timeCycleNumber", 1).put("timeCycleUnit", "day")).toString());
        StrategyTask first = task("cap-a", new JSONArray(), touch);
        StrategyTask second = task("cap-b", new JSONArray(), touch);
        // Checked before any flush: zero touches is under maxTimes 1. Using two task ids rules out
        // per-task counting as the cause of the later true.
        assertFalse(second.frequencyCounter.isExceeded());
        first.frequencyCounter.flush();
        // The channel cap counts the touches of every task on the channel.
        assertTrue(second.frequencyCounter.isExceeded());
    }

    @Test
    public void resultContentFromTheFiringEventAndClientParams() throws Exception {
        TDRemoteConfig.addClientParams(new JSONObject().put("uid8", "u8"));
        CountDownLatch latch = new CountDownLatch(1);
        // The test waits for this task queued on TaskExecutor after addClientParams before any
        // client param is read. The ten-second bound turns a stuck executor into a failed
        // assertion.
        TaskExecutor.getInstance().submit(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));

        // $[p:level_up:level:0] takes the level of the firing level_up event, 7 here.
        // $(client:uid8) takes the client param. $(event:missing) names a property the event
        // lacks, and the test expects it to become empty, leaving xy.
        JSONObject content = new JSONObject().put("title", "Level $[p:level_up:level:0]")
                .put("body", "hi $(client:uid8)").put("tag", "x$(event:missing)y");
        // pushId client:uid8 resolves to the client param u8. channelUserParamsList maps lv to the
        // event's level with the default "0"; the result keeps the event's number, so getInt gives
        // 7.
        JSONObject extra = new JSONObject().put("pushId", "client:uid8")
                .put("groupContentList", new JSONArray().put(new JSONObject().put("content", content)))
                .put("channelUserParamsList", new JSONArray().put(new JSONObject().put("key", "lv")
                        .put("defaultValue", "0").put("columnName", "event:level")));
        StrategyTask task = task("content", eventRule(new JSONObject().put("eventName", "level_up").put("key", "kl").put("num", 1)), extra);
        RuleContext fired = event("level_up", "level", 7);
        assertTrue(task.matchesAudience(fired));
        // num 1, so the first level_up already fires. buildResult is then called with the same
        // firing event, which the $[p:...] and event: lookups read.
        assertTrue(task.checkTriggers(fired));
        TDStrategyResult result = task.result.buildResult(fired);
        assertEquals("Level 7", result.content.getString("title"));
        assertEquals("hi u8", result.content.getString("body"));
        assertEquals("xy", result.content.getString("tag"));
        assertEquals(7, result.userParams.getInt("lv"));
        assertEquals("u8", result.pushId);
        // The result's receipt properties carry the task id, content, under
        // #ops_receipt_properties.
        assertEquals("content", result.opsProperties.getJSONObject("#ops_receipt_properties").getString("ops_task_id"));

        // A list entry that is not an object does not cost the content keys after the list.
        extra.getJSONArray("groupContentList").getJSONObject(0).put("content", new JSONObject()
                .put("links", new JSONArray().put("https://game.test/news")).put("title", "News"));
        // A new task is built from the changed extra; its content has a links array of plain
        // strings ahead of title.
        assertEquals("News", task("content-list", new JSONArray(), extra).result.buildResult(fired).content.getString("title"));
    }

    @Test
    public void audienceFromClientParams() throws Exception {
        TDRemoteConfig.addClientParams(new JSONObject().put("vip7", 1).put("uid7", "u7"));
        CountDownLatch latch = new CountDownLatch(1);
        TaskExecutor.getInstance().submit(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));

        // An integer filter on client param vip7 with the value list [1]. vip7 was set to 1 above,
        // so the task matches even with an empty RuleContext: this audience reads client params,
        // not the event.
        JSONObject filter = new JSONObject().put("calcuSymbol", "C00").put("columnName", "vip7")
                .put("columnType", "integer").put("ftv", new JSONArray().put(1));
        JSONObject audience = new JSONObject().put("pushId", "client:uid7")
                .put("clientQp", new JSONObject().put("relation", 0).put("filts", new JSONArray().put(filter)).toString());
        StrategyTask member = task("aud-in", new JSONArray(), audience);
        assertTrue(member.matchesAudience(new RuleContext()));
        assertEquals("u7", member.triggerContext.audienceKey);

        // clientQp is serialised again after ftv changes to [2]. The task built above keeps the
        // filter from its own string.
        filter.put("ftv", new JSONArray().put(2));
        audience.put("clientQp", new JSONObject().put("relation", 0).put("filts", new JSONArray().put(filter)).toString());
        StrategyTask outside = task("aud-out", new JSONArray(), audience);
        assertFalse(outside.matchesAudience(new RuleContext()));
        assertEquals(102, outside.triggerContext.status);

        // Copied through toString, so adding isTargetUser does not change the audience object. The
        // filter still fails here, yet the status is 101 rather than 102, so the not-targeted case
        // is the one recorded.
        StrategyTask notTargeted = task("aud-none", new JSONArray(), new JSONObject(audience.toString()).put("isTargetUser", false));
        assertFalse(notTargeted.matchesAudience(new RuleContext()));
        assertEquals(101, notTargeted.triggerContext.status);

        // A rule object in a group is proxied as a Rule named by its definition.
        UnitRuleGroup group = new UnitRuleGroup();
        group.addRule(new EQRule(filter));
        // rules holds what addRule stored, so index 0 wraps the EQRule. The test expects its name
        // to be the filter's calcuSymbol, equality with itself, and the same hash on two calls.
        Rule rule = group.rules.get(0);
        assertEquals("C00", rule.getName());
        assertEquals(rule, rule);
        assertEquals(rule.hashCode(), rule.hashCode());
    }
}
