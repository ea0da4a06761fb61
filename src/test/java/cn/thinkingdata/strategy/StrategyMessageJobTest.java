/*
 * Robolectric test that serves one strategy task from a local remote-config server, brings up the
 * main activity and sets an account, then waits until the task is fetched for that account. It
 * logs events through ChannelUtils.extenInter and checks that one qualifying level_up shows no
 * dialog but a second shows the task's message. Tracked events are collected by an observer on
 * TDAnalyticsObservable so the close report can be checked. The helpers poll the main looper,
 * drain the strategy executor and look up shown alert dialogs by their message text.
 */
package cn.thinkingdata.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import cn.thinkingdata.core.receiver.TDAnalyticsObservable;
import cn.thinkingdata.core.receiver.TDAnalyticsObserver;
import cn.thinkingdata.remoteconfig.core.RemoteConfigClient;
import cn.thinkingdata.strategy.core.task.StrategyTaskManager;
import cn.thinkingdata.strategy.task.StrategyTaskExecutor;
import cn.thinkingdata.stub.server.RemoteConfigServer;

import com.m2.m2frame.AppActivity;
import com.m2.sdk.ChannelUtils;
import com.ralledor.stub.server.SdkApiServer;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The operation-message job as the game runs it: the app starts the SDK, which starts the strategy
 * with the app's settings; a task set on the remote-config stand-in is fetched for the logged-in
 * account, fires once the game has logged the events its rule names, and the SDK shows its message.
 */
@RunWith(RobolectricTestRunner.class)
public class StrategyMessageJobTest {
    /**
     * Kept in a field so tearDown can stop it even when the test fails partway.
     */
    private RemoteConfigServer server;

    @After
    public void tearDown() {
        // Null when the test failed before the server was started.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Builds a task from fixed fields, then copies every top level key of extra on top of them, so
     * extra wins. Here pushId "client:platform" replaces "client:uid". The trigger rule is stored
     * as its JSON text, not as an array.
     */
    static JSONObject task(String taskId, JSONArray triggerRule, JSONObject extra) throws Exception {
        JSONObject task = new JSONObject()
                .put("taskId", taskId).put("projectId", "p1").put("tzOffset", 0).put("currentVersion", 1)
                .put("channelMsgType", "popup").put("channelId", "c1")
                .put("startDate", "2020-01-01 00:00:00").put("endDate", "2099-01-01 00:00:00")
                .put("isTargetUser", true).put("clientQp", "{}").put("pushId", "client:uid")
                .put("triggerRule", triggerRule.toString());
        // names() returns null for an empty object, which the loop condition handles.
        JSONArray names = extra.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            task.put(names.getString(i), extra.get(names.getString(i)));
        }
        return task;
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 seconds. Each round advances the main looper's clock by 50 ms and
        // sleeps 20 ms of real time so background threads can run. On timeout it fails with the
        // given description.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static void drainStrategy() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // Queues a countdown on the strategy executor and waits up to 10 seconds for it, so work
        // queued earlier has had its turn if the executor runs tasks in order.
        StrategyTaskExecutor.getInstance().execute(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    /** The engine's call for a TD event, as the game makes it. */
    private static void logEvent(String name, int level) throws Exception {
        // eventJson is JSON text nested as a string inside the outer JSON, not as an object.
        ChannelUtils.extenInter("tdTrackEvent", new JSONObject().put("eventName", name)
                .put("eventJson", new JSONObject().put("level", level).toString()).toString());
    }

    private static AlertDialog messageDialog(String message) {
        // Returns the first showing AlertDialog whose message text equals the given one, or null
        // if there is none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void aServerTaskShowsItsMessageOnceTheGameHasLoggedItsEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // App id, server URL and message text come from the app's resources, so the test follows
        // the app's own configuration.
        String appId = app.getString(com.m2.showbiz.R.string.tdAppId);
        String message = app.getString(com.ralledor.sdk.R.string.message_content_wp);

        // Task t1: a website message (type 202, SDK handler) on the second level_up with level >= 5,
        // for the audience keyed by the events' platform property.
        JSONArray filts = new JSONArray().put(new JSONObject().put("calcuSymbol", "C030")
                .put("columnName", "level").put("columnType", "integer").put("ftv", new JSONArray().put(5)));
        JSONArray triggerRule = new JSONArray().put(new JSONObject().put("eventTriggerType", 3)
                .put("eventTriggerCaliberType", 1).put("events", new JSONArray().put(new JSONObject()
                        .put("eventName", "level_up").put("key", "k1").put("num", 2).put("relation", 0).put("filts", filts))));
        JSONObject content = new JSONObject().put("message_type", "202").put("handler", "101")
                .put("link", "https://game.test/news");
        JSONObject extra = new JSONObject().put("pushId", "client:platform")
                .put("groupContentList", new JSONArray().put(new JSONObject().put("content", content)))
                .put("channelUserParamsList", new JSONArray().put(new JSONObject().put("key", "lv")
                        .put("defaultValue", "0").put("columnName", "event:level")));
        JSONObject config = new JSONObject().put("#strategy_status_map", new JSONObject().put("t1", 1))
                .put("t1", task("t1", triggerRule, extra));
        // The server listens on the port of the configured server URL, so the SDK's requests reach
        // it.
        server = RemoteConfigServer.start(URI.create(app.getString(com.m2.showbiz.R.string.tdServerUrl)).getPort());
        server.setTemplate(appId, "td_strategy", config, "immediately", 3600);

        SdkApiServer.start();
        // setup takes the activity through create, start and resume; that the strategy then
        // started is checked by the wait for the client below.
        Robolectric.buildActivity(AppActivity.class).setup();
        waitFor("the strategy's start", () -> RemoteConfigClient.getClient(appId) != null);
        // The player's account: the tasks are fetched for it.
        ChannelUtils.extenInter("setAccountId", "{\"accountId\":\"acc-td\"}");
        // The first fetched task must carry the account id as its push source, which shows the
        // fetch happened after setAccountId.
        waitFor("the account's tasks", () -> {
            StrategyTaskManager manager = StrategyTaskManager.getTask(appId);
            return manager != null && !manager.tasks.isEmpty() && "acc-td".equals(manager.tasks.get(0).pushSource);
        });
        final List<JSONObject> tracked = new CopyOnWriteArrayList<>();
        // Registered before any event is logged, so tracked holds every event from the first
        // level_up on.
        TDAnalyticsObservable.getInstance().registerObserver(new TDAnalyticsObserver() {
            @Override
            public void onTrack(String id, JSONObject event) {
                tracked.add(event);
            }

            @Override
            public void onLogin(String id, String accountId, String distinctId) {
            }

            @Override
            public void onLogout(String id, String distinctId) {
            }
        });

        // Only this event meets the rule's filter, so the count is 1 of the 2 the rule needs.
        logEvent("level_up", 6);
        logEvent("level_up", 3);   // below level 5: not counted
        logEvent("other", 9);
        drainStrategy();
        // Gives a wrongly fired dialog 500 ms of main looper time to appear before asserting that
        // none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(messageDialog(message));

        // The second qualifying level_up brings the count to 2 and fires the task.
        logEvent("level_up", 7);
        waitFor("the message dialog", () -> messageDialog(message) != null);
        AlertDialog dialog = messageDialog(message);
        assertEquals(app.getString(com.ralledor.sdk.R.string.prompt), String.valueOf(shadowOf(dialog).getTitle()));
        // The task's link makes the go-now button.
        assertEquals(app.getString(com.ralledor.sdk.R.string.common_button_go_now),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Closing it reports the fired task with the user params taken from the firing event.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main thread work queued by the click before the dialog state and the report are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        JSONObject report = null;
        // The last sdkMessageResult wins if several were tracked.
        for (JSONObject event : tracked) {
            if ("sdkMessageResult".equals(event.optString("#event_name"))) {
                report = event.getJSONObject("properties");
            }
        }
        assertNotNull(report);
        assertEquals("close", report.getString("result"));
        assertEquals("t1", report.getString("task_id"));
        // 7 is the level of the firing event; the first qualifying event's 6 or the default 0
        // would fail here.
        assertEquals(7, report.getJSONObject("user_params").getInt("lv"));
    }
}
