// Stand-in for the ThinkingData analytics SDK's per-app-id API (AAR-only library). Events are not
// sent anywhere: each tracked event, login and logout is handed to TDAnalyticsObservable, and the
// stand-in registers itself as the analytics provider the other modules read ids from.
package cn.thinkingdata.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.thinkingdata.analytics.model.TDFirstEventModel;
import cn.thinkingdata.core.preset.TDPresetModel;
import cn.thinkingdata.core.receiver.TDAnalyticsObservable;
import cn.thinkingdata.core.router.ProviderRegistry;
import cn.thinkingdata.core.router.provider.IAnalyticsProvider;
import cn.thinkingdata.core.utils.TimeUtil;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TDAnalyticsAPI {
    public interface DynamicSuperPropertiesHandler {
        JSONObject getDynamicSuperProperties();
    }

    static final String LIB_VERSION = "stand-in";
    static volatile String defaultAppId = "";
    static volatile boolean logEnabled;
    static volatile long timeOffset;
    private static final Map<String, Instance> instances = new ConcurrentHashMap<>();

    static final class Instance {
        final TDConfig config;
        final SharedPreferences prefs;
        String distinctId;
        String accountId;
        final JSONObject superProperties = new JSONObject();
        final JSONObject userProperties = new JSONObject();
        DynamicSuperPropertiesHandler dynamicHandler;
        final Map<String, Long> timeEvents = new HashMap<>();

        Instance(TDConfig config) {
            this.config = config;
            prefs = config.context.getSharedPreferences("td_analytics_" + config.appId, Context.MODE_PRIVATE);
            distinctId = prefs.getString("distinct_id", "");
            if (distinctId.isEmpty()) {
                distinctId = UUID.randomUUID().toString();
                prefs.edit().putString("distinct_id", distinctId).apply();
            }
            accountId = prefs.getString("account_id", "");
        }
    }

    private static final IAnalyticsProvider PROVIDER = new IAnalyticsProvider() {
        @Override
        public Map<String, Object> getAnalyticsProperties(String appId) {
            Map<String, Object> map = new HashMap<>();
            map.put("#zone_offset", zoneOffset());
            map.put("#install_time", getPresetProperties(appId).installTime);
            map.put("#lib", "Android");
            map.put("#lib_version", LIB_VERSION);
            return map;
        }

        @Override
        public String getDistinctId(String appId) {
            return TDAnalyticsAPI.getDistinctId(appId);
        }

        @Override
        public String getAccountId(String appId) {
            Instance instance = get(appId);
            return instance == null ? "" : instance.accountId;
        }
    };

    static void log(String msg) {
        if (logEnabled) {
            Log.i("TDAnalytics", msg);
        }
    }

    static void init(TDConfig config) {
        if (config == null || config.appId == null || config.appId.isEmpty()) {
            return;
        }
        instances.putIfAbsent(config.appId, new Instance(config));
        if (defaultAppId.isEmpty()) {
            defaultAppId = config.appId;
        }
        ProviderRegistry.register(PROVIDER);
    }

    private static Instance get(String appId) {
        return instances.get(appId == null || appId.isEmpty() ? defaultAppId : appId);
    }

    private static double zoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    }

    public static String getDistinctId(String appId) {
        Instance instance = get(appId);
        return instance == null ? "" : instance.distinctId;
    }

    public static String getDeviceId(String appId) {
        Instance instance = get(appId);
        return instance == null ? "" : TDPresetModel.getInstance(instance.config.context).getDeviceId();
    }

    public static void setSuperProperties(JSONObject properties, String appId) {
        Instance instance = get(appId);
        if (instance != null && properties != null) {
            synchronized (instance) {
                merge(properties, instance.superProperties);
            }
        }
    }

    /**
     * Only writes a log line, whereas the SDK uses the types bit mask to turn on automatic events
     * such as app start, end and install; here no events are ever tracked automatically.
     */
    public static void enableAutoTrack(int types, String appId) {
        log("enableAutoTrack " + types + " for " + appId);
    }

    public static void login(String accountId, String appId) {
        Instance instance = get(appId);
        if (instance == null || accountId == null || accountId.isEmpty()) {
            return;
        }
        instance.accountId = accountId;
        instance.prefs.edit().putString("account_id", accountId).apply();
        TDAnalyticsObservable.getInstance().notifyLogin(instance.config.appId, accountId, instance.distinctId);
    }

    public static void logout(String appId) {
        Instance instance = get(appId);
        if (instance == null) {
            return;
        }
        instance.accountId = "";
        instance.prefs.edit().remove("account_id").apply();
        TDAnalyticsObservable.getInstance().notifyLogout(instance.config.appId, instance.distinctId);
    }

    public static void setDynamicSuperProperties(DynamicSuperPropertiesHandler handler, String appId) {
        Instance instance = get(appId);
        if (instance != null) {
            instance.dynamicHandler = handler;
        }
    }

    public static void track(String eventName, String appId) {
        track(eventName, null, appId);
    }

    public static void timeEvent(String eventName, String appId) {
        Instance instance = get(appId);
        if (instance != null) {
            synchronized (instance) {
                instance.timeEvents.put(eventName, System.currentTimeMillis());
            }
        }
    }

    public static void track(TDFirstEventModel event, String appId) {
        Instance instance = get(appId);
        if (instance == null || event == null) {
            return;
        }
        String checkId = event.firstCheckId != null ? event.firstCheckId : getDeviceId(appId);
        String key = "first_" + event.eventName + "_" + checkId;
        if (instance.prefs.getBoolean(key, false)) {
            return;
        }
        instance.prefs.edit().putBoolean(key, true).apply();
        track(event.eventName, event.properties, appId);
    }

    /**
     * Builds the event (#event_name, #time in the device zone, #zone_offset, ids, properties with
     * the super properties under them) and hands it to the observers.
     */
    public static void track(String eventName, JSONObject properties, String appId) {
        Instance instance = get(appId);
        if (instance == null || eventName == null) {
            return;
        }
        try {
            JSONObject props = new JSONObject();
            JSONObject event = new JSONObject();
            synchronized (instance) {
                merge(instance.superProperties, props);
                if (instance.dynamicHandler != null) {
                    merge(instance.dynamicHandler.getDynamicSuperProperties(), props);
                }
                Long start = instance.timeEvents.remove(eventName);
                if (start != null) {
                    props.put("#duration", (System.currentTimeMillis() - start) / 1000.0);
                }
                event.put("#account_id", instance.accountId);
            }
            merge(properties, props);
            long now = System.currentTimeMillis() + timeOffset;
            event.put("#event_name", eventName);
            event.put("#time", TimeUtil.formatDate(new Date(now), "yyyy-MM-dd HH:mm:ss.SSS", TimeZone.getDefault()));
            event.put("#zone_offset", zoneOffset());
            event.put("#distinct_id", instance.distinctId);
            event.put("properties", props);
            log("track " + event);
            TDAnalyticsObservable.getInstance().notifyTrack(instance.config.appId, event);
        } catch (Exception e) {
            log("track failed: " + e);
        }
    }

    /**
     * The user-property calls here (userSet, userSetOnce and userAdd) only change the in-memory
     * map that userProperties returns and notify no observer, whereas the SDK sends each as a user
     * record to the server.
     */
    public static void userSet(JSONObject properties, String appId) {
        Instance instance = get(appId);
        if (instance != null && properties != null) {
            synchronized (instance) {
                merge(properties, instance.userProperties);
            }
        }
    }

    public static void userSetOnce(JSONObject properties, String appId) {
        Instance instance = get(appId);
        if (instance == null || properties == null) {
            return;
        }
        synchronized (instance) {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!instance.userProperties.has(key)) {
                    try {
                        instance.userProperties.put(key, properties.opt(key));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    public static void userAdd(JSONObject properties, String appId) {
        Instance instance = get(appId);
        if (instance == null || properties == null) {
            return;
        }
        synchronized (instance) {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // Adds locally as doubles, with 0 for a missing or non-numeric key, whereas
                    // the SDK sends the increment and the sum is made on the server.
                    instance.userProperties.put(key, instance.userProperties.optDouble(key, 0) + properties.optDouble(key, 0));
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** A copy of the user properties set so far for this app id ("" for the default), for tests to read. */
    public static JSONObject userProperties(String appId) {
        Instance instance = get(appId);
        JSONObject copy = new JSONObject();
        if (instance != null) {
            synchronized (instance) {
                merge(instance.userProperties, copy);
            }
        }
        return copy;
    }

    public static TDPresetProperties getPresetProperties(String appId) {
        TDPresetProperties p = new TDPresetProperties();
        p.zoneOffset = zoneOffset();
        Instance instance = get(appId);
        if (instance == null) {
            return p;
        }
        Context context = instance.config.context;
        TDPresetModel model = TDPresetModel.getInstance(context);
        Map<String, Object> preset = model.getPresetProperties();
        p.carrier = (String) preset.get("#carrier");
        p.os = (String) preset.get("#os");
        p.deviceId = model.getDeviceId();
        p.bundleId = (String) preset.get("#bundle_id");
        p.manufacture = (String) preset.get("#manufacturer");
        p.deviceModel = (String) preset.get("#device_model");
        p.systemLanguage = (String) preset.get("#system_language");
        p.osVersion = (String) preset.get("#os_version");
        p.appVersion = (String) preset.get("#app_version");
        p.networkType = model.getCurrentNetworkType();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        p.screenWidth = metrics.widthPixels;
        p.screenHeight = metrics.heightPixels;
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            p.installTime = TimeUtil.formatDate(new Date(installed), "yyyy-MM-dd HH:mm:ss.SSS", TimeZone.getDefault());
        } catch (Exception ignored) {
        }
        p.ram = (Runtime.getRuntime().maxMemory() / (1024 * 1024)) + "MB";
        p.disk = (context.getFilesDir().getFreeSpace() / (1024 * 1024)) + "MB";
        // Fixed at 60 here, whereas the SDK reports the frame rate it measures.
        p.fps = 60;
        return p;
    }

    private static void merge(JSONObject from, JSONObject to) {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                to.put(key, from.opt(key));
            } catch (Exception ignored) {
            }
        }
    }
}
