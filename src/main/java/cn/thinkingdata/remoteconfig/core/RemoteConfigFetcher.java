/*
 * Holds the state for one app's template: storage, the cached and default config, fetch
 * throttling, and listeners. Storage must exist before loadCachedConfig reads it, which
 * setDefaultParams ensures by calling initStorage first. handleFetchResult persists each server
 * response with an absolute expiry and applies it to configCache at once only when the activation
 * strategy is "immediately". isFetchTooFrequent and handleFetchResult share lastFetchMinute and
 * fetchCount to cap normal-mode fetches per clock minute. The mode can change from debug to
 * normal, which rebuilds the URL and moves the scheduled task between queues.
 */
package cn.thinkingdata.remoteconfig.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.thinkingdata.remoteconfig.TDRemoteConfig;
import cn.thinkingdata.remoteconfig.TDRemoteConfigSettings;
import cn.thinkingdata.remoteconfig.model.RemoteConfigResult;
import cn.thinkingdata.remoteconfig.receiver.TDRemoteConfigObservable;
import cn.thinkingdata.remoteconfig.sp.TemplateStoragePlugin;
import cn.thinkingdata.remoteconfig.task.FetchTask;
import cn.thinkingdata.remoteconfig.task.TaskExecutor;
import cn.thinkingdata.remoteconfig.task.TaskScheduler;
import cn.thinkingdata.remoteconfig.utils.JsonUtils;
import cn.thinkingdata.remoteconfig.utils.ProviderHolder;
import cn.thinkingdata.remoteconfig.utils.RemoteConfigLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The defaultParams object serves only as a lock: configCache and defaultConfig are rebuilt or
 * merged while holding it, here and in account switching; other fields are unsynchronized.
 */
public final class RemoteConfigFetcher {
    /** 加载缓存配置锁  */
    public final Object storageLock = new Object();
    /** Debug 模式检测提示标识 */
    public static boolean debugWarned;

    public final Context context;
    public final TDRemoteConfigSettings settings;
    public final ConfigReporter callback;
    /**
     * Volatile so that the double-checked creation in initStorage publishes a fully built plugin
     * to other threads.
     */
    public volatile TemplateStoragePlugin storage;
    /** 请求地址 */
    public String baseUrl;
    /** 最后一次请求记录的时间戳，单位：分钟  */
    public long lastFetchMinute;
    /** 最后一次更新结果时间戳（远程配置返回的时间戳） */
    public long lastUpdateTime = 0L;
    /** 非 debug 模式每分钟请求次数  */
    public int fetchCount = 0;
    /** 默认参数值, 服务器端未下发或配置未生效时使用  */
    public JSONObject defaultConfig;
    /** 过期时间戳，单位：秒  */
    public long expirationTime;
    /** 远程配置结果 */
    public JSONObject configCache;
    /** 最后一次最新 debug 模式对应配置结果 md5 */
    public String lastMd5;
    /** 生效策略 */
    public String activationStrategy;
    /** 待回调 */
    public final HashMap<Long, List<TDRemoteConfig.OnConfigFetchListener>> pendingCallbacks = new HashMap<>();
    /** 自定义拉取参数 */
    public final HashMap<String, Object> customFetchParams = new HashMap<>();
    /** 远程配置拉取成功回调监听 */
    public final ArrayList<TDRemoteConfig.OnConfigFetchListener> fetchListeners;

    /** 配置读写锁 */
    public final JSONObject defaultParams = new JSONObject();
    /** 主线程回调 */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RemoteConfigFetcher(Context context, TDRemoteConfigSettings settings, ConfigReporter callback) {
        this.context = context;
        this.settings = settings;
        this.callback = callback;
        this.fetchListeners = new ArrayList<>();
    }

    /**
     * 获取 sp 存储器
     */
    public final void initStorage() {
        // Double-checked locking creates the plugin at most once even when several threads call
        // this together.
        if (storage == null) {
            synchronized (storageLock) {
                if (storage == null) {
                    storage = new TemplateStoragePlugin(
                            context, settings.appId, settings.templateCode);
                }
            }
        }
    }

    public final HashMap<Long, List<TDRemoteConfig.OnConfigFetchListener>> getPendingCallbacks() {
        return pendingCallbacks;
    }

    public final String getTemplateCodeOrEmpty() {
        // The template code "default" maps to the empty string; any other code is returned
        // unchanged.
        return TextUtils.equals(settings.templateCode, "default")
                ? "" : settings.templateCode;
    }

    /**
     * 加载本地缓存配置信息
     */
    public final void loadCachedConfig() {
        // 获取默认参数
        if (defaultConfig == null) {
            // Each block loads only while its field is null, so later calls never overwrite
            // in-memory changes; storage must be non-null here.
            defaultConfig = new JSONObject();
            String json = (String) storage.get(1008);
            try {
                JSONObject defaultJson = new JSONObject(json);
                JSONObject config = defaultJson.optJSONObject("config");
                JsonUtils.restoreDates(config, defaultJson.optJSONObject("type"));
                if (config != null) {
                    JsonUtils.copyJsonInto(config, defaultConfig);
                }
            } catch (Exception e) {
                // Any failure while parsing key 1008 leaves defaultConfig empty and is not
                // rethrown.
                e.printStackTrace();
            }
        }

        if (configCache == null) {
            configCache = new JSONObject();
            String json = (String) storage.get(1002);
            try {
                JSONObject config = new JSONObject(json);
                JSONObject resultJson = config.optJSONObject("config");
                JSONObject typeJson = config.optJSONObject("type");
                // Despite its name, this key holds the absolute expiry in seconds that
                // handleFetchResult wrote.
                expirationTime = config.optLong("expirationPeriod");

                // 还原日期格式
                JsonUtils.restoreDates(resultJson, typeJson);
                if (resultJson != null) {
                    JsonUtils.copyJsonInto(resultJson, configCache);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 构建远程配置请求地址
     */
    public final void buildRequestUrl() {
        try {
            URL url = new URL(settings.serverUrl);
            // Keeps only protocol, host and an explicit port (getPort is -1 when absent), dropping
            // any path; a malformed URL leaves baseUrl as it was.
            baseUrl = url.getProtocol() + "://" + url.getHost()
                    + (url.getPort() > 0 ? ":" + url.getPort() : "");
            if (settings.mode == TDRemoteConfigSettings.TDRemoteConfigMode.DEBUG) {
                baseUrl += "/v1/remote-config/debug";
            } else {
                baseUrl += "/v1/remote-config/get";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public final void incrementFetchCount() {
        // debug 模式不做限制
        if (settings.mode == TDRemoteConfigSettings.TDRemoteConfigMode.DEBUG) {
            return;
        }
        fetchCount ++;
    }

    /**
     * 切换正常模式
     */
    public final void switchToNormalMode() {
        if (settings.mode == TDRemoteConfigSettings.TDRemoteConfigMode.DEBUG) {
            // The shared settings object is mutated, so every holder of these settings sees normal
            // mode from now on.
            settings.mode = TDRemoteConfigSettings.TDRemoteConfigMode.NORMAL;
            // 切换为正常拉取地址
            buildRequestUrl();
            // 将定时任务从 debug 队列移至正常队列
            TaskScheduler scheduler = TaskScheduler.getInstance();
            FetchTask task = new FetchTask(settings.appId, settings.templateCode);
            // The debug loop's what=2 messages stop only once no debug task remains; the normal
            // loop is started only if no what=1 message is already pending.
            scheduler.debugTasks.remove(task);
            if (scheduler.debugTasks.size() == 0) {
                scheduler.handler.removeMessages(2);
            }
            if (!scheduler.normalTasks.contains(task)) {
                task.debug = false;
                scheduler.normalTasks.add(task);
                if (!scheduler.handler.hasMessages(1)) {
                    scheduler.handler.sendEmptyMessageDelayed(1, TaskScheduler.INTERVAL);
                }
            }
        }
    }

    /**
     * 判断远程配置获取是否过于频繁
     *
     */
    public final boolean isFetchTooFrequent() {
        // debug 模式不受此项影响
        if (settings.mode == TDRemoteConfigSettings.TDRemoteConfigMode.DEBUG) {
            return false;
        }
        boolean tooFrequent;
        // Minutes since the epoch: a time of 125000 ms gives minute 2. Within the same minute
        // fetchCount 4 is blocked and 3 passes; a new minute always passes, and handleFetchResult
        // resets the count.
        long currentMinute = System.currentTimeMillis() / 1000 / 60;
        if (currentMinute == lastFetchMinute) {
            tooFrequent = fetchCount > 3;
            if (tooFrequent) {
                RemoteConfigLog.logInfo("fetch config too frequently , try again 60s later");
                // 60s后再次进行尝试
                TaskScheduler scheduler = TaskScheduler.getInstance();
                FetchTask task = new FetchTask(settings.appId, settings.templateCode);
                Message message = Message.obtain();
                message.what = 3;
                message.obj = task;
                // Each blocked call posts another 60-second retry carrying a fresh FetchTask.
                scheduler.handler.sendMessageDelayed(message, 60000L);
            }
        } else {
            tooFrequent = false;
        }
        return tooFrequent;
    }

    /**
     * 设置远程配置默认参数值
     */
    public final void setDefaultParams(JSONObject params) {
        initStorage();

        try {
            synchronized (defaultParams) {
                // 加载本地缓存，防止覆盖
                loadCachedConfig();
                JsonUtils.copyJsonInto(params, defaultConfig);
                RemoteConfigLog.logInfoFormat("set default params success , final result is %s", defaultConfig.toString(4));
                JSONObject jsonWithType = JsonUtils.wrapWithTypes(defaultConfig);
                storage.save(1008, jsonWithType.toString());
            }
            // Notification runs on the executor after the lock is released.
            TaskExecutor.getInstance().execute(new NotifyConfigTask(callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 远程配置拉取结果
     *
     */
    public final void handleFetchResult(RemoteConfigResult result) {
        if (result.body == null) {
            // A response without a body changes nothing, not even the throttle counters.
            return;
        }
        if (settings.mode != TDRemoteConfigSettings.TDRemoteConfigMode.DEBUG) {
            long currentMinute = System.currentTimeMillis() / 1000 / 60;
            if (currentMinute != lastFetchMinute) {
                // The first result in a new minute resets the counter to 1; later results in the
                // same minute leave it to incrementFetchCount.
                fetchCount = 1;
            }
            this.lastFetchMinute = currentMinute;
        }
        this.lastUpdateTime = result.timestamp;
        if (storage == null) {
            // Without storage, only lastUpdateTime and the throttle state are updated; nothing is
            // persisted or applied.
            return;
        }
        storage.save(1001, result.timestamp);
        JSONObject body = result.body;
        JSONObject config = body.optJSONObject("config");
        JSONObject type = body.optJSONObject("type");
        JSONObject templateInfo = body.optJSONObject("templateInfo");
        long expirePeriod;
        if (templateInfo != null) {
            // The strategy is only overwritten when templateInfo is present, so a response without
            // it keeps the previous strategy.
            activationStrategy = templateInfo.optString("activationStrategy");
            expirePeriod = templateInfo.optLong("expirationPeriod");
        } else {
            expirePeriod = 0L;
        }
        // A missing or non-positive period falls back to 43200 seconds (12 hours): at a time of
        // 1000 s this gives 44200, and a period of 600 gives 1600.
        expirationTime = (expirePeriod <= 0 ? 12 * 60 * 60 : expirePeriod) + System.currentTimeMillis() / 1000;

        JSONObject cacheJson = new JSONObject();
        try {
            cacheJson.put("config", config);
            cacheJson.put("type", type);
            cacheJson.put("expirationPeriod", expirationTime);
            storage.save(1002, cacheJson.toString());
            TaskExecutor.getInstance().execute(new NotifyConfigTask(callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 保存最近一次 debug 模式更新生效的 md5 值
        if (settings.mode == TDRemoteConfigSettings.TDRemoteConfigMode.DEBUG && TextUtils.equals(settings.templateCode, "default")) {
            // lastMd5 starts null, so the first debug result for the default template is always
            // saved, even with an empty md5.
            String md5 = templateInfo != null ? templateInfo.optString("md5") : "";
            if (!TextUtils.equals(lastMd5, md5)) {
                ProviderHolder.saveDebugConfig(settings.appId, config);
                lastMd5 = md5;
            }
        }
        // Under any other strategy the new config is only persisted, and configCache keeps its old
        // values until reloaded.
        if (TextUtils.equals(activationStrategy, "immediately")) {
            // 立即生效
            JsonUtils.restoreDates(config, type);
            synchronized (defaultParams) {
                configCache = new JSONObject();
                try {
                    if (config != null) {
                        JsonUtils.copyJsonInto(config, configCache);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            TDRemoteConfigObservable.getInstance().notifyOnConfigApplySuccess(
                    settings.appId, settings.templateCode, callback.userId);
            JSONObject strategyStatusMap = new JSONObject();
            try {
                if (config != null) {
                    strategyStatusMap.put("strategy_status_map", config.optJSONObject("#strategy_status_map"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Listeners run on the main thread with a map holding only the config's
            // #strategy_status_map entry, or an empty map when config is null.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (fetchListeners) {
                        for (TDRemoteConfig.OnConfigFetchListener listener : fetchListeners) {
                            listener.onFetchSuccess(strategyStatusMap);
                        }
                    }
                }
            });

        }

    }

    /**
     * 显示 debug 信息
     *
     * @param status 结果状态码
     */
    public final void showDebugInfo(int status) {
        if (settings.mode == TDRemoteConfigSettings.TDRemoteConfigMode.DEBUG) {
            // The flag is static, so across all fetchers the debug info is shown at most once;
            // nothing in this class resets it.
            if (debugWarned) {
                return;
            }
            debugWarned = true;
            ProviderHolder.showDebugInfo(settings.appId, status);
        }
    }
}
