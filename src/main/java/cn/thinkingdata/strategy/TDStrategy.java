/*
 * Public entry point that sets up strategy handling on top of remote configuration. Loading the
 * class runs the static block, which registers an analytics observer and a remote config observer.
 * init checks its input on the caller's thread, then runs the rest on the strategy executor. There
 * it returns if strategy is stopped for the appId and version, initializes remote config with the
 * fixed "td_strategy" template, does first-time local storage and logger setup, and starts the
 * task for the appId. fetch requests the same template, and the other methods handle the trigger
 * listener, logging and deprecated client parameters.
 */
package cn.thinkingdata.strategy;

import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.core.receiver.TDAnalyticsObservable;
import cn.thinkingdata.remoteconfig.TDRemoteConfig;
import cn.thinkingdata.remoteconfig.TDRemoteConfigSettings;
import cn.thinkingdata.remoteconfig.receiver.TDRemoteConfigObservable;
import cn.thinkingdata.remoteconfig.sysconfig.SystemConfigManager;
import cn.thinkingdata.strategy.core.result.TDStrategyResultListener;
import cn.thinkingdata.strategy.core.result.TriggerListenerHolder;
import cn.thinkingdata.strategy.core.task.StrategyTaskManager;
import cn.thinkingdata.strategy.receiver.StrategyAnalyticsObserver;
import cn.thinkingdata.strategy.receiver.StrategyRemoteConfigObserver;
import cn.thinkingdata.strategy.task.StrategyTaskExecutor;
import cn.thinkingdata.strategy.utils.Logger2;
import cn.thinkingdata.strategy.utils.PrefsManager;

import org.json.JSONObject;

public class TDStrategy {
    public enum TDStrategyMode {
        /**
         * 普通模式
         */
        NORMAL,
        /**
         * 调试模式
         */
        DEBUG
    }

    /**
     * Set true only when an init task passes the stop check and finishes, which limits
     * PrefsManager and Logger2 setup to the first such init.
     */
    private static boolean isHasInit = false;

    static {
        //注册埋点数据监听
        TDAnalyticsObservable.getInstance().registerObserver(new StrategyAnalyticsObserver());
        //注册配置拉取监听
        TDRemoteConfigObservable.getInstance().addObserver(new StrategyRemoteConfigObserver());
    }

    /**
     * 初始化 SDK
     *
     * @param context  上下文
     * @param settings 配置
     */
    public static void init(final Context context, final TDStrategySettings settings) {
        // Invalid input returns silently, with no log or callback.
        if (context == null || settings == null || TextUtils.isEmpty(settings.appId)||TextUtils.isEmpty(settings.serverUrl)) {
            return;
        }
        // Stored before the background task, so mContext is set even when the stop check later
        // ends init.
        mContext = context.getApplicationContext();
        StrategyTaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // When strategy is stopped for this appId and SDK version, nothing below runs:
                // remote config is not initialized and isHasInit stays false.
                if (SystemConfigManager.getInstance().isStrategyStop(settings.appId, getSDKVersion())) {
                    return;
                }
                TDRemoteConfigSettings remoteConfigSettings = new TDRemoteConfigSettings();
                remoteConfigSettings.appId = settings.appId;
                remoteConfigSettings.serverUrl = settings.serverUrl;
                // The template code is fixed, so strategy data is fetched as its own template, and
                // fetch() asks for the same one.
                remoteConfigSettings.templateCode = "td_strategy";
                // Strategy modes map one to one onto remote config modes, and anything other than
                // DEBUG becomes NORMAL.
                if (settings.mode == TDStrategyMode.DEBUG) {
                    remoteConfigSettings.mode = TDRemoteConfigSettings.TDRemoteConfigMode.DEBUG;
                } else {
                    remoteConfigSettings.mode = TDRemoteConfigSettings.TDRemoteConfigMode.NORMAL;
                }
                //初始化远程配置
                TDRemoteConfig.init(context, remoteConfigSettings);

                if (!isHasInit) {
                    //设置本地缓存
                    PrefsManager.getInstance().init(mContext);
                    //设置日志
                    Logger2.init();
                }

                //启动策略任务
                if (!StrategyTaskManager.taskMap.containsKey(settings.appId)) {
                    // start is reached only when taskMap has no entry for this appId at the time
                    // of the check.
                    StrategyTaskManager.get(settings.appId).start();
                }

                isHasInit = true;

                Logger2.info("TDStrategy SDK init success with appId = " + settings.appId + " and version = 1.2.1");
            }
        });

    }

    /**
     * 初始化 SDK
     *
     * @param context   上下文
     * @param appId     项目 ID
     * @param serverUrl 服务器地址
     */
    public static void init(final Context context, String appId, String serverUrl) {
        TDStrategySettings settings = new TDStrategySettings(appId, serverUrl);
        init(context, settings);
    }

    /**
     * 设置策略触发回调，仅在尚未设置回调时生效
     *
     * @param listener 回调
     */
    public static void setTriggerListener(TDStrategyResultListener listener) {
        // The holder is created lazily with double-checked locking. Under the holder's lock the
        // listener is added only while the list is empty, so the first listener wins: setting A
        // and then B keeps A and ignores B.
        if (TriggerListenerHolder.instance == null) {
            synchronized (TriggerListenerHolder.class) {
                if (TriggerListenerHolder.instance == null) {
                    TriggerListenerHolder.instance = new TriggerListenerHolder();
                }
            }
        }
        TriggerListenerHolder holder = TriggerListenerHolder.instance;
        synchronized (holder) {
            if (holder.listeners.size() == 0) {
                holder.listeners.add(listener);
            }
        }
    }

    /**
     * 设置是否开启日志
     */
    public static void enableLog(final boolean enabled) {
        StrategyTaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The flag is written only while Logger2.isEnabled() reports false. Once that
                // reports true, later calls, including enableLog(false), change nothing.
                if (!Logger2.isEnabled()) {
                    Logger2.enabled = enabled;
                }
            }
        });
    }

    /**
     * 动态添加 SDK 配置时的自定义信息
     *
     * @param customFetchParams 新的自定义参数
     */
    @Deprecated
    public static void addClientParams(JSONObject customFetchParams) {
        TDRemoteConfig.addClientParams(customFetchParams);
    }

    /**
     * 动态删除自定义参数中的某项内容
     *
     * @param key 自定义参数中某项内容
     */
    @Deprecated
    public static void removeClientParam(String key) {
        TDRemoteConfig.removeClientParam(key);
    }

    /**
     * 应用上下文
     */
    public static Context mContext;

    /**
     * 获取 SDK 版本号
     *
     * @return String
     */
    public static String getSDKVersion() {
        // The same literal appears in init's success log and is passed to the stop check there.
        return "1.2.1";
    }


    public static void fetch() {
        // Passes an empty first argument and the same "td_strategy" template code that init
        // configures.
        TDRemoteConfig.fetch("", "td_strategy");
    }

}
