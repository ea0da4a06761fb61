/*
 * Exposes the remote-config SDK as one static facade that keeps a per-appId registry of
 * RemoteConfigClient objects. init creates and registers a client, then queues a FetchStarter on
 * the shared TaskExecutor. The other instance calls resolve a client with
 * RemoteConfigClient.getClient(appId) and do nothing when it yields null. Otherwise they act on a
 * RemoteConfigFetcher from client.fetcher.getFetcher(configName), often by queuing a task.
 * Client-parameter calls skip the per-app registry and use the ClientParamsManager singleton,
 * reading under its paramsLock and writing through queued tasks.
 */
package cn.thinkingdata.remoteconfig;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import cn.thinkingdata.remoteconfig.core.CustomParamsTask;
import cn.thinkingdata.remoteconfig.core.FetchStarter;
import cn.thinkingdata.remoteconfig.core.NotifyConfigTask;
import cn.thinkingdata.remoteconfig.core.RemoteConfigClient;
import cn.thinkingdata.remoteconfig.core.RemoteConfigFetcher;
import cn.thinkingdata.remoteconfig.core.RemoveCustomParamTask;
import cn.thinkingdata.remoteconfig.core.SetDefaultValuesTask;
import cn.thinkingdata.remoteconfig.core.TDObject;
import cn.thinkingdata.remoteconfig.task.TaskExecutor;
import cn.thinkingdata.remoteconfig.task.AddClientParamsTask;
import cn.thinkingdata.remoteconfig.task.RemoveClientParamTask;
import cn.thinkingdata.remoteconfig.task.AccumulateNumTask;
import cn.thinkingdata.remoteconfig.task.ClientParamsManager;
import cn.thinkingdata.remoteconfig.utils.RemoteConfigLog;
import cn.thinkingdata.remoteconfig.utils.RemoteConfigUtils;
import cn.thinkingdata.remoteconfig.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state. Per-app state lives in RemoteConfigClient's static clients map and
 * defaultAppId, and client parameters live in the ClientParamsManager singleton.
 */
public class TDRemoteConfig {

    /**
     * Listeners are registered through addConfigFetchListener, which stores them in the
     * fetchListeners list of the default config's fetcher.
     */
    public interface OnConfigFetchListener {
        /**
         * 远程配置更新回调
         *
         * @param remoteSettings 远程配置
         */
        void onFetchSuccess(JSONObject remoteSettings);
    }

    /**
     * 初始化 SDK
     *
     * @param context  Context 对象
     * @param settings 初始化配置
     */
    public static void init(Context context, final TDRemoteConfigSettings settings) {
        // Locking the clients map makes the lookup, creation and put one atomic step, so two
        // concurrent init calls for the same appId cannot each create a client and queue two
        // FetchStarters.
        synchronized (RemoteConfigClient.clients) {
            final TDRemoteConfigSettings paramsCopy = RemoteConfigUtils.copySettings(settings);
            // A null context, or a null result from copySettings, makes init a silent no-op, and
            // nothing is registered.
            if (paramsCopy != null && context != null) {
                RemoteConfigClient client = (RemoteConfigClient) RemoteConfigClient.clients.get(paramsCopy.appId);
                if (client == null) {
                    client = new RemoteConfigClient(context, paramsCopy);
                    // Only the first registered appId becomes the default; after init("A") then
                    // init("B"), defaultAppId stays "A".
                    if (TextUtils.isEmpty(RemoteConfigClient.defaultAppId)) {
                        RemoteConfigClient.defaultAppId = paramsCopy.appId;
                    }
                    RemoteConfigClient.clients.put(paramsCopy.appId, client);
                    // The first fetch runs on the executor, so init returns before any remote
                    // config has arrived.
                    TaskExecutor.getInstance().submit(new FetchStarter(client, paramsCopy));
                } else {
                    // Re-initialising an existing appId queues a new fetch only when
                    // updateSettings reports true; otherwise the call has no further effect.
                    if (client.fetcher.updateSettings(paramsCopy)) {
                        TaskExecutor.getInstance().submit(new FetchStarter(client, paramsCopy));
                    }
                }
            }
        }
    }

    /**
     * 初始化 SDK
     *
     * @param context   Context 对象
     * @param appId     APP ID
     * @param serverUrl APP 的远程配置 Url 地址
     */
    public static void init(Context context, String appId, String serverUrl) {
        // Only appId and serverUrl are set; every other setting keeps the value a fresh
        // TDRemoteConfigSettings holds.
        TDRemoteConfigSettings settings = new TDRemoteConfigSettings();
        settings.appId = appId;
        settings.serverUrl = serverUrl;
        TDRemoteConfig.init(context, settings);
    }

    /**
     * 设置远程配置获取默认配置项
     *
     * @param params 默认配置项
     */
    public static void setDefaultValues(JSONObject params) {
        setDefaultValues(params, "");
    }

    /**
     * SDK 采用多实例时，指定实例设置默认配置项。
     *
     * @param params 默认配置项
     * @param appId  APP ID
     */
    public static void setDefaultValues(JSONObject params, String appId) {
        RemoteConfigClient client = RemoteConfigClient.getClient(appId);
        if (client == null) {
            return;
        }

        // Defaults always go to the fetcher for config name "", whatever appId is passed, so named
        // configs get no defaults from this method.
        RemoteConfigFetcher fetcher = client.fetcher.getFetcher("");
        if (fetcher != null) {
            // Unlike the String overload, this applies the defaults on the caller's thread.
            fetcher.setDefaultParams(params);
        }
    }

    /**
     * 设置远程配置获取默认配置项，传入 JSON 字符串
     *
     * @param jsonString 默认配置项字符串
     */
    public static void setDefaultValues(String jsonString) {
        setDefaultValues(jsonString, "");
    }

    /**
     * SDK 采用多实例时，指定实例设置默认值。
     *
     * @param jsonString 默认配置项字符串
     * @param appId      APP ID
     */
    public static void setDefaultValues(String jsonString, String appId) {
        RemoteConfigClient client = RemoteConfigClient.getClient(appId);
        if (client == null) {
            return;
        }

        // A null string is ignored; a non-null one is handled later on the executor by
        // SetDefaultValuesTask.
        if (jsonString != null) {
            RemoteConfigFetcher configFetcher = client.fetcher.getFetcher("");
            if (configFetcher != null) {
                // 使用线程设置默认配置项
                TaskExecutor.getInstance().submit(new SetDefaultValuesTask(client, configFetcher, jsonString));
            }
        }
    }

    /**
     * 清除默认配置项
     */
    public static void clearDefaultValues() {
        clearDefaultValues("");
    }

    /**
     * SDK 采用多实例时，指定实例清除远程配置的默认配置项。
     *
     * @param appId APP ID
     */
    public static void clearDefaultValues(String appId) {
        RemoteConfigClient client = RemoteConfigClient.getClient(appId);
        if (client == null) {
            return;
        }

        RemoteConfigFetcher fetcher = client.fetcher.getFetcher("");
        if (fetcher != null) {
            // initStorage runs before the lock is taken; inside the defaultParams lock the cached
            // config is loaded, defaultConfig is replaced with an empty object and "{}" is written
            // to storage slot 1008.
            fetcher.initStorage();
            try {
                synchronized (fetcher.defaultParams) {
                    fetcher.loadCachedConfig();
                    fetcher.defaultConfig = new JSONObject();
                    RemoteConfigLog.logInfo("clear default params success");
                    fetcher.storage.save(1008, "{}");
                }

                //更新监听
                TaskExecutor.getInstance().submit(new NotifyConfigTask(fetcher.callback));
            } catch (Exception e) {
                // Any exception is only printed, so callers see no failure, and if it is thrown
                // before NotifyConfigTask is submitted, listeners are not notified.
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新远程配置
     */
    public static void fetch() {
        fetch("", "");
    }

    /**
     * SDK 采用多实例时，指定实例更新配置文件。
     *
     * @param appId       APP ID
     * @param fetchParams 配置文件名，使用默认配置文件时传空字符串
     */
    public static void fetch(final String appId, final String fetchParams) {
        // The client lookup happens inside the runnable on the executor thread, not at call time;
        // if no client is found then, the fetch is dropped silently.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RemoteConfigClient client = RemoteConfigClient.getClient(appId);
                if (client != null) {
                    client.fetch(fetchParams, 1, true);
                }
            }

        };
        TaskExecutor.getInstance().submit(runnable);
    }


    /**
     * 获取默认实例的远程配置
     *
     * @return 远程配置, TDObject
     */
    public static TDObject getData() {
        return getData("", "");
    }

    /**
     * SDK 采用多实例时，获取指定实例中指定配置文件的远程配置
     *
     * @param appId      APP ID
     * @param configName 自定义配置名
     * @return 远程配置, TDObject
     */
    public static TDObject getData(String appId, String configName) {
        RemoteConfigClient client = RemoteConfigClient.getClient(appId);
        // With no client the pair is null, but a TDObject is still built, so getData never returns
        // null.
        Pair pair = (client != null) ? client.getData(configName) : null;
        return new TDObject(pair);
    }

    /**
     * 设置是否输出日志
     *
     * @param enabled 是否打开日志输出
     */
    public static void enableLog(boolean enabled) {
        // One static flag, so it switches logging for every instance at once.
        RemoteConfigLog.enabled = enabled;
    }

    /**
     * 获取 SDK 版本号
     *
     * @return SDK 版本号
     */
    public static String getSDKVersion() {
        return "1.2.1";
    }

    /**
     * 添加远程配置获取回调监听
     *
     * @param onFetchListener OnConfigFetchListener
     */
    public static void addConfigFetchListener(OnConfigFetchListener onFetchListener) {
        // Listeners can only be attached to the default instance and its default config name "".
        RemoteConfigClient client = RemoteConfigClient.getClient("");
        if (client == null) {
            return;
        }

        RemoteConfigFetcher fetcher = client.fetcher.getFetcher("");
        if (fetcher != null && onFetchListener != null) {
            // The list is guarded by its own monitor, so any other code that touches
            // fetchListeners must lock the same object.
            synchronized (fetcher.fetchListeners) {
                fetcher.fetchListeners.add(onFetchListener);
            }
        }
    }

    /**
     * 设置自定义更新参数
     *
     * @param fetchParams 自定义更新参数, JSON 类型
     */
    public static void setCustomFetchParams(JSONObject fetchParams) {
        setCustomFetchParams(fetchParams, "", "");
    }

    /**
     * SDK 采用多实例时，指定实例设置自定义更新参数，JSONObject 类型
     *
     * @param fetchParams 自定义更新参数, JSON 类型
     * @param appId       APP ID
     * @param configName  自定义配置名
     */
    public static void setCustomFetchParams(JSONObject fetchParams, String appId, String configName) {
        RemoteConfigClient client = RemoteConfigClient.getClient(appId);
        if (client == null) {
            return;
        }

        // Unlike default values, custom fetch params can target a named config through configName.
        RemoteConfigFetcher configFetcher = client.fetcher.getFetcher(configName);
        if (configFetcher != null) {
            // 使用线程设置自定义更新参数
            TaskExecutor.getInstance().submit(new CustomParamsTask(configFetcher, fetchParams));
        }
    }

    /**
     * 移除自定义更新参数中的某个 key
     *
     * @param key 自定义更新参数中需要移除的key
     */
    public static void removeCustomFetchParam(String key) {
        removeCustomFetchParam(key, "", "");
    }

    /**
     * SDK 采用多实例时，指定实例移除自定义更新参数中的某个 key
     *
     * @param key        自定义更新参数中需要移除的 key
     * @param appId      APP ID
     * @param configName 自定义配置名
     */
    public static void removeCustomFetchParam(String key, String appId, String configName) {
        RemoteConfigClient client = RemoteConfigClient.getClient(appId);
        if (client == null) {
            return;
        }

        RemoteConfigFetcher configFetcher = client.fetcher.getFetcher(configName);
        if (configFetcher != null) {
            // 使用线程移除自定义更新参数
            TaskExecutor.getInstance().submit(new RemoveCustomParamTask(configFetcher, key));
        }
    }

    /**
     * 添加客户端参数
     *
     * @param params 客户端参数
     */
    public static void addClientParams(JSONObject params) {
        // Client parameters are global rather than per appId; null params are ignored and nothing
        // is queued.
        ClientParamsManager manager = ClientParamsManager.getInstance();
        if (params != null) {
            TaskExecutor.getInstance().submit(new AddClientParamsTask(manager, params));
        }
    }

    /**
     * 获取客户端参数
     *
     * @return 客户端参数
     */
    public static JSONObject getClientParams() {
        ClientParamsManager manager = ClientParamsManager.getInstance();
        // Loading and copying under paramsLock gives a consistent snapshot. Callers get a new
        // JSONObject rather than manager.params itself.
        synchronized (manager.paramsLock) {
            manager.loadParams();
            JSONObject result = new JSONObject();
            try {
                JsonUtils.copyJsonInto(manager.params, result);
            } catch (JSONException e) {
                // On a JSONException the possibly partially filled result is still returned.
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * 获取客户端参数中的某个 key 对应的 value
     *
     * @param key 客户端参数的 key
     * @return 客户端参数中的某个 key 对应的 value
     */
    public static Object getClientParamValueForKey(String key) {
        ClientParamsManager manager = ClientParamsManager.getInstance();
        Object value;
        // A null key returns null without taking the lock or loading params.
        if (key == null) {
            value = null;
        } else {
            synchronized (manager.paramsLock) {
                manager.loadParams();
                // opt returns null when the key is absent, so a missing key and a null key look
                // the same to callers.
                value = manager.params.opt(key);
            }
        }
        return value;
    }

    /**
     * 累计客户端参数
     *
     * @param propertyKey   参与 accumulate 的客户端参数中的某个 key
     * @param propertyValue 参与 accumulate 的客户端参数的值
     */
    public static void accumulateNum(String propertyKey, double propertyValue) {
        ClientParamsManager manager = ClientParamsManager.getInstance();
        // A null key or a value of exactly 0.0 is ignored, because adding zero cannot change the
        // total.
        if (propertyKey != null && propertyValue != 0.0) {
            TaskExecutor.getInstance().submit(new AccumulateNumTask(manager, propertyKey, propertyValue));
        }
    }

    /**
     * 移除客户端参数中的某个 key
     *
     * @param key 客户端参数中的某个 key
     */
    public static void removeClientParam(String key) {
        ClientParamsManager manager = ClientParamsManager.getInstance();
        if (key != null) {
            // A null key is ignored; removal happens later on the executor, so an immediate
            // getClientParams may still show the key.
            TaskExecutor.getInstance().submit(new RemoveClientParamTask(manager, key));
        }
    }

}
