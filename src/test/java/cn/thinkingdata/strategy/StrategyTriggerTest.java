package cn.thinkingdata.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.core.TDApp;
import cn.thinkingdata.core.TDSettings;
import cn.thinkingdata.remoteconfig.TDRemoteConfig;
import cn.thinkingdata.strategy.core.result.TDStrategyResult;
import cn.thinkingdata.strategy.core.task.StrategyTaskManager;
import cn.thinkingdata.strategy.task.StrategyTaskExecutor;
import cn.thinkingdata.stub.server.RemoteConfigServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A task set on the remote-config server stand-in is fetched at start-up and fires once its
 * trigger rule is met by tracked events; the result reaches the trigger listener.
 */
@RunWith(RobolectricTestRunner.class)
public class StrategyTriggerTest {
    private static final String APP_ID = "app-trigger";
    private RemoteConfigServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    static JSONObject task(String taskId, JSONArray triggerRule, JSONObject extra) throws Exception {
        JSONObject task = new JSONObject()
                .put("taskId", taskId).put("projectId", "p1").put("tzOffset", 0).put("currentVersion", 1)
                .put("channelMsgType", "popup").put("channelId", "c1")
                .put("startDate", "2020-01-01 00:00:00").put("endDate", "2099-01-01 00:00:00")
                .put("isTargetUser", true).put("clientQp", "{}").put("pushId", "client:uid")
                .put("triggerRule", triggerRule.toString());
        JSONArray names = extra.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            task.put(names.getString(i), extra.get(names.getString(i)));
        }
        return task;
    }

    static void drainStrategy() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        StrategyTaskExecutor.getInstance().execute(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    private static void track(String event, int level) throws Exception {
        TDAnalytics.track(event, new JSONObject().put("level", level));
    }

    @Test
    public void serverTaskFiresAfterItsEventsAndReachesTheListener() throws Exception {
        JSONArray filts = new JSONArray().put(new JSONObject().put("calcuSymbol", "C030")
                .put("columnName", "level").put("columnType", "integer").put("ftv", new JSONArray().put(5)));
        JSONArray triggerRule = new JSONArray().put(new JSONObject().put("eventTriggerType", 3)
                .put("eventTriggerCaliberType", 1).put("events", new JSONArray().put(new JSONObject()
                        .put("eventName", "level_up").put("key", "k1").put("num", 2).put("relation", 0).put("filts", filts))));
        JSONObject content = new JSONObject().put("title", "Level $[p:level_up:level:0]")
                .put("body", "hi $(client:uid)").put("tag", "x$(event:missing)y");
        JSONObject extra = new JSONObject()
                .put("frequencyLimits", new JSONObject().put("enableFrequencyLimits", true).put("ruleList",
                        new JSONArray().put(new JSONObject().put("maxTimes", 1).put("ruleType", "TASK"))).toString())
                .put("groupContentList", new JSONArray().put(new JSONObject().put("content", content)))
                .put("channelUserParamsList", new JSONArray().put(new JSONObject().put("key", "lv")
                        .put("defaultValue", "0").put("columnName", "event:level")));
        JSONObject config = new JSONObject().put("#strategy_status_map", new JSONObject().put("t1", 1))
                .put("t1", task("t1", triggerRule, extra));
        server = RemoteConfigServer.start(0);
        server.setTemplate(APP_ID, "td_strategy", config, "immediately", 3600);

        // What the SDK's TDUtil.init does: analytics, then the strategy through TDApp, then the listener.
        Application app = RuntimeEnvironment.getApplication();
        TDAnalytics.init(TDConfig.getInstance(app, APP_ID, server.url()));
        TDSettings settings = new TDSettings();
        settings.appId = APP_ID;
        settings.serverUrl = server.url();
        TDApp.init(app, settings);
        final LinkedBlockingQueue<TDStrategyResult> results = new LinkedBlockingQueue<>();
        TDStrategy.setTriggerListener(results::add);
        TDRemoteConfig.addClientParams(new JSONObject().put("uid", "u1"));

        long deadline = System.currentTimeMillis() + 15000;
        while (StrategyTaskManager.getTask(APP_ID) == null || StrategyTaskManager.getTask(APP_ID).tasks.isEmpty()) {
            assertTrue("task not loaded from the server", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }

        track("level_up", 6);
        track("level_up", 3);   // filtered out by level >= 5, not counted
        track("other", 9);
        drainStrategy();
        assertNull(results.poll());

        track("level_up", 7);   // second counted event
        TDStrategyResult result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull(result);
        assertEquals("t1", result.taskId);
        assertEquals("Level 7", result.content.getString("title"));
        assertEquals("hi u1", result.content.getString("body"));
        assertEquals("xy", result.content.getString("tag"));
        assertEquals(7, result.userParams.getInt("lv"));
        assertEquals("u1", result.pushId);
        assertEquals("t1", result.opsProperties.getJSONObject("#ops_receipt_properties").getString("ops_task_id"));

        // maxTimes 1 over the task's whole validity: the rule is met again but the task stays quiet.
        track("level_up", 8);
        track("level_up", 9);
        drainStrategy();
        assertNull(results.poll());

        // A login switches the remote-config user: the tasks are fetched again for the account,
        // whose counts and caps start afresh.
        TDAnalytics.login("acc1");
        deadline = System.currentTimeMillis() + 15000;
        StrategyTaskManager manager = StrategyTaskManager.getTask(APP_ID);
        while (manager.tasks.isEmpty() || !"acc1".equals(manager.tasks.get(0).pushSource)) {
            assertTrue("tasks not reloaded for the account", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
        track("level_up", 6);
        track("level_up", 6);
        result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull(result);
        assertEquals("Level 6", result.content.getString("title"));
    }
}
