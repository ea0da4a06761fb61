// Stand-in for the ThinkingData analytics SDK's default-instance API (AAR-only library): every call
// goes to the first instance that was initialised, through TDAnalyticsAPI.
package cn.thinkingdata.analytics;

import cn.thinkingdata.analytics.model.TDFirstEventModel;

import org.json.JSONObject;

public class TDAnalytics {
    public static void init(TDConfig config) {
        TDAnalyticsAPI.init(config);
    }

    public static void enableLog(boolean enabled) {
        TDAnalyticsAPI.logEnabled = enabled;
    }

    public static void enableAutoTrack(int types) {
        TDAnalyticsAPI.enableAutoTrack(types, TDAnalyticsAPI.defaultAppId);
    }

    public static String getDistinctId() {
        return TDAnalyticsAPI.getDistinctId(TDAnalyticsAPI.defaultAppId);
    }

    public static TDPresetProperties getPresetProperties() {
        return TDAnalyticsAPI.getPresetProperties(TDAnalyticsAPI.defaultAppId);
    }

    public static void setSuperProperties(JSONObject properties) {
        TDAnalyticsAPI.setSuperProperties(properties, TDAnalyticsAPI.defaultAppId);
    }

    public static void enableThirdPartySharing(int types) {
        // In this stub sharing is only logged; the SDK passes its identifiers to the chosen
        // third-party SDKs.
        TDAnalyticsAPI.log("enableThirdPartySharing " + types);
    }

    public static void userSet(JSONObject properties) {
        TDAnalyticsAPI.userSet(properties, TDAnalyticsAPI.defaultAppId);
    }

    public static void userSetOnce(JSONObject properties) {
        TDAnalyticsAPI.userSetOnce(properties, TDAnalyticsAPI.defaultAppId);
    }

    public static void userAdd(JSONObject properties) {
        TDAnalyticsAPI.userAdd(properties, TDAnalyticsAPI.defaultAppId);
    }

    public static void track(String eventName, JSONObject properties) {
        TDAnalyticsAPI.track(eventName, properties, TDAnalyticsAPI.defaultAppId);
    }

    public static void track(TDFirstEventModel event) {
        TDAnalyticsAPI.track(event, TDAnalyticsAPI.defaultAppId);
    }

    public static void login(String accountId) {
        TDAnalyticsAPI.login(accountId, TDAnalyticsAPI.defaultAppId);
    }

    public static void calibrateTimeWithNtp(String ntpServer) {
        // This stub contacts no server and leaves the time offset unchanged; the SDK queries the
        // NTP server to calibrate its clock.
        TDAnalyticsAPI.log("calibrateTimeWithNtp " + ntpServer + " (not contacted)");
    }

    public static void calibrateTime(long timestamp) {
        TDAnalyticsAPI.timeOffset = timestamp - System.currentTimeMillis();
    }
}
