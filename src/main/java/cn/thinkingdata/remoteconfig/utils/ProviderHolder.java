/*
 * Static bridge to the analytics side: getProvider returns whatever ProviderRegistry currently
 * holds, while report, showDebugInfo and saveDebugConfig only write a log line through
 * RemoteConfigLog and keep no state of their own.
 */
package cn.thinkingdata.remoteconfig.utils;

import cn.thinkingdata.core.router.ProviderRegistry;
import cn.thinkingdata.core.router.provider.IAnalyticsProvider;

import org.json.JSONObject;

/**
 * 与分析 SDK 的桥接；没有分析 SDK 时只记日志
 */
public final class ProviderHolder {

    /**
     * Looks the provider up on every call instead of holding it in a field.
     */
    public static IAnalyticsProvider getProvider() {
        return ProviderRegistry.getAnalyticsProvider();
    }

    /**
     * Logged at error level only; the code is not sent anywhere from here.
     */
    public static void report(String appId, String code) {
        RemoteConfigLog.logError("appId = " + appId + " report code " + code);
    }

    public static void showDebugInfo(String appId, int status) {
        RemoteConfigLog.logInfo("debug mode with appId = " + appId + " , status = " + status);
    }

    public static void saveDebugConfig(String appId, JSONObject config) {
        RemoteConfigLog.logInfo("debug config with appId = " + appId + " : " + config);
    }
}
