/*
 * Keeps one manager per appId in taskMap and routes every entry point through
 * StrategyTaskExecutor: onEvent, onConfigApplied and onUserChanged post work that looks the
 * manager up by appId and does nothing if get has not created it. start restores the last user
 * from preferences and loads that user's stored tasks. syncTasks writes the applied template into
 * the database and reloads, and loadTasks swaps in a fresh list so event handling iterates a
 * stable snapshot. userId and tasks are volatile so reads on other threads see the latest
 * assignment.
 */
package cn.thinkingdata.strategy.core.task;

import android.content.SharedPreferences;

import cn.thinkingdata.remoteconfig.TDRemoteConfig;
import cn.thinkingdata.strategy.core.result.TDStrategyResult;
import cn.thinkingdata.strategy.core.result.TDStrategyResultListener;
import cn.thinkingdata.strategy.core.result.TriggerListenerHolder;
import cn.thinkingdata.strategy.receiver.ChannelTriggerCleaner;
import cn.thinkingdata.strategy.rules.api.RuleContext;
import cn.thinkingdata.strategy.storage.db.StrategyDatabase;
import cn.thinkingdata.strategy.storage.db.TaskRecord;
import cn.thinkingdata.strategy.task.StrategyTaskExecutor;
import cn.thinkingdata.strategy.utils.CommonUtils;
import cn.thinkingdata.strategy.utils.Logger2;
import cn.thinkingdata.strategy.utils.PrefsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 每个 appId 的策略任务管理：任务来自 td_strategy 模板的配置（键为任务 ID，# 开头的键为元数据），按用户存入
 * t_task；每个埋点事件依次经过有效期、人群、实验、频次和触发条件，满足时把结果交给触发回调。
 * 所有工作在 StrategyTaskExecutor 上按顺序执行。
 */
public final class StrategyTaskManager {

    /**
     * Marker type that adds nothing to DatabaseListener.
     */
    public interface TaskManagerListener extends StrategyDatabase.DatabaseListener {
    }

    public static final String TEMPLATE = "td_strategy";
    /**
     * Concurrent map for lookups from any thread; creation is serialized by the synchronized get.
     */
    public static final Map<String, StrategyTaskManager> taskMap = new ConcurrentHashMap<>();

    public final String appId;
    public volatile String userId = "";
    public volatile List<StrategyTask> tasks = new ArrayList<>();

    private StrategyTaskManager(String appId) {
        this.appId = appId;
    }

    /**
     * Synchronized so two callers for the same appId end up with one manager; getTask only looks
     * up and may return null.
     */
    public static synchronized StrategyTaskManager get(String appId) {
        StrategyTaskManager manager = taskMap.get(appId);
        if (manager == null) {
            manager = new StrategyTaskManager(appId);
            taskMap.put(appId, manager);
        }
        return manager;
    }

    public static StrategyTaskManager getTask(String appId) {
        return taskMap.get(appId);
    }

    /**
     * Events for an appId with no manager yet are dropped.
     */
    public static void onEvent(final String appId, final JSONObject event) {
        StrategyTaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StrategyTaskManager manager = taskMap.get(appId);
                if (manager != null) {
                    manager.handleEvent(event);
                }
            }
        });
    }

    public static void onConfigApplied(final String appId, final String userId) {
        StrategyTaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StrategyTaskManager manager = taskMap.get(appId);
                if (manager != null) {
                    manager.syncTasks(userId);
                }
            }
        });
    }

    /**
     * Persists the new user before loading, so loadTasks queries that user's tasks.
     */
    public static void onUserChanged(final String appId, final String userId) {
        StrategyTaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StrategyTaskManager manager = taskMap.get(appId);
                if (manager != null) {
                    manager.setUser(userId);
                    manager.loadTasks();
                }
            }
        });
    }

    /** Loads the stored tasks of the last user; runs on the strategy executor. */
    public void start() {
        // Without preferences the user falls back to empty, so tasks stored under an empty user id
        // are loaded.
        SharedPreferences preferences = PrefsManager.getInstance().preferences;
        userId = preferences == null ? "" : preferences.getString("td_strategy_user_" + appId, "");
        // Set through a static method, so it is not tied to this appId; a sync request is queued
        // on the executor rather than run on the caller's thread.
        StrategyDatabase.setListener(new TaskManagerListener() {
            @Override
            public void syncToCache() {
                StrategyTaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        loadTasks();
                    }
                });
            }
        });
        loadTasks();
        StrategyTaskExecutor.getInstance().execute(new ChannelTriggerCleaner());
    }

    public void setUser(String userId) {
        // null becomes empty, so the preference value and later queries never see null.
        this.userId = userId == null ? "" : userId;
        SharedPreferences preferences = PrefsManager.getInstance().preferences;
        if (preferences != null) {
            // apply writes asynchronously; the key matches the one start reads.
            preferences.edit().putString("td_strategy_user_" + appId, this.userId).apply();
        }
    }

    /**
     * Builds the list locally and publishes it with one volatile write, so a handleEvent loop over
     * the old list is not disturbed.
     */
    public void loadTasks() {
        List<StrategyTask> list = new ArrayList<>();
        HashMap<String, TaskRecord> records = StrategyDatabase.getInstance().queryTasks(appId, userId);
        for (TaskRecord record : records.values()) {
            // A record that fails to parse or to build a task is skipped and logged, and the
            // others still load.
            try {
                list.add(new StrategyTask(appId, userId, new JSONObject(record.rawData)));
            } catch (Exception e) {
                Logger2.log("Task (" + record.taskId + ") can not be parsed");
            }
        }
        tasks = list;
        Logger2.log("Loaded " + list.size() + " tasks for appId " + appId);
    }

    /**
     * Stores the applied config's tasks for the user: new ones are added, a changed version
     * replaces the task and drops its recorded events, tasks no longer configured are removed with
     * their records.
     */
    public void syncTasks(String userId) {
        setUser(userId);
        JSONObject config = TDRemoteConfig.getData(appId, TEMPLATE).toJSONObject();
        StrategyDatabase db = StrategyDatabase.getInstance();
        // stored becomes the leftover set: each configured task removes its entry, so whatever
        // remains afterwards is no longer configured.
        HashMap<String, TaskRecord> stored = db.queryTasks(appId, this.userId);
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject json = config.optJSONObject(key);
            // Non-object values are skipped as well as # keys.
            if (key.startsWith("#") || json == null) {
                continue;
            }
            // A taskId field wins over the key; optLong yields 0 when currentVersion is missing.
            String taskId = json.optString("taskId", key);
            long version = json.optLong("currentVersion");
            TaskRecord record = stored.remove(taskId);
            if (record == null) {
                record = new TaskRecord();
                record.appId = appId;
                record.clientUid = this.userId;
                record.taskId = taskId;
                record.rawData = json.toString();
                record.taskVersion = version;
                db.insertTask(record);
            } else if (record.taskVersion != version) {
                record.rawData = json.toString();
                record.taskVersion = version;
                db.updateTask(record);
                db.deleteEvents(appId, this.userId, taskId);
            }
        }
        // Trigger records are deleted only here, not on a version change.
        for (TaskRecord old : stored.values()) {
            db.deleteTasks(appId, this.userId, old.taskId);
            db.deleteEvents(appId, this.userId, old.taskId);
            db.deleteTaskTriggers(appId, this.userId, old.taskId);
        }
        // Reloads after trimming so the in-memory list matches the table.
        db.trimTasks();
        loadTasks();
    }

    public void handleEvent(JSONObject event) {
        // optString yields an empty name when #event_name is missing.
        String eventName = event.optString("#event_name");
        RuleContext context = CommonUtils.toContext(event.optJSONObject("properties"));
        // Event-level fields are put after the properties, so a property with the same name is
        // replaced by put.
        context.put("#event_name", eventName);
        context.put("#time", event.opt("#time"));
        context.put("#zone_offset", event.opt("#zone_offset"));
        // Iterates the snapshot read from the volatile field when the loop starts.
        for (StrategyTask task : tasks) {
            // Checks short-circuit in order: event name, validity period, audience, experiment; a
            // failure skips the task without logging.
            if (!task.matchesEvent(eventName) || !task.isWithinPeriod() || !task.matchesAudience(context)
                    || !task.isInExperiment()) {
                continue;
            }
            // Both limiters are checked before the triggers, so a capped task never evaluates its
            // triggers.
            if (task.frequencyLimit.isExceeded() || task.frequencyCounter.isExceeded()) {
                Logger2.log("Task (" + task.taskId + ") exceeds its frequency limit");
                continue;
            }
            if (!task.checkTriggers(context)) {
                continue;
            }
            // The result is built first; flush is called on both limiters only for a task that
            // fires.
            TDStrategyResult result = task.result.buildResult(context);
            task.frequencyLimit.flush();
            task.frequencyCounter.flush();
            Logger2.info("Task (" + task.taskId + ") triggered");
            // Delivered synchronously inside the loop, so later tasks wait for the listeners.
            deliver(result);
        }
        // Trimming runs once per event, whether or not any task fired.
        StrategyDatabase.getInstance().trimEvents();
        StrategyDatabase.getInstance().trimTaskTriggers();
    }

    private static void deliver(TDStrategyResult result) {
        // Read once into a local so a concurrent change to instance does not affect this delivery.
        TriggerListenerHolder holder = TriggerListenerHolder.instance;
        if (holder == null) {
            return;
        }
        List<TDStrategyResultListener> listeners;
        synchronized (holder) {
            // Copying under the holder's lock lets the list change while callbacks run, including
            // from inside a callback, without ConcurrentModificationException.
            listeners = new ArrayList<>(holder.listeners);
        }
        for (TDStrategyResultListener listener : listeners) {
            try {
                listener.onTrigger(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
