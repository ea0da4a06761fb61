/*
 * Bridges string-based calls from the game into the analytics SDK for a single app id. onCreate
 * must run first: it reads the app id and server URL, initializes the SDK and stores the id in
 * _tdAppID. It then copies the distinct and device ids into PlatformInfo, sets super properties,
 * turns on auto tracking and sends the first-device event. Most other methods parse a JSON string
 * argument and forward it with _tdAppID; a parse failure is logged and the call is dropped. The
 * hotfix pair uses timeEvent so that the end event carries the time elapsed since the start.
 */
package com.m2.m2frame;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.analytics.TDAnalyticsAPI;
import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.TDFirstEvent;
import cn.thinkingdata.analytics.TDPresetProperties;

import org.json.JSONException;
import org.json.JSONObject;

public class TDSDKImpl extends TDSDKUtil {
    /**
     * Empty until onCreate gets both settings; every SDK call below passes it to select the
     * instance.
     */
    private String _tdAppID = "";
    /**
     * Set in onCreate before initProperties runs, because both the super properties and
     * getPresetProperties read it.
     */
    private boolean _isSimulator = false;

    public void onCreate(Application application){
        String tdAppID = PlatformInfo.getInfoWithKey(application.getApplicationContext(), "TD_APP_ID", "");
        String tdServerUrl = PlatformInfo.getInfoWithKey(application.getApplicationContext(), "TD_SERVER_URL", "");
        // Both values are required; on this early return, _tdAppID stays "" and nothing is
        // initialized.
        if(tdAppID.equals("") || tdServerUrl.equals("")) {
            Log.d(TAG, "parameter is empty");
            return;
        }
        _tdAppID = tdAppID;
        _isSimulator = MotuTrackingUtils.getInstance().isSimulator(application);

        TDConfig config = TDConfig.getInstance(application, tdAppID, tdServerUrl);
        config.setMode(TDConfig.ModeEnum.NORMAL);                   //设置模式
        TDAnalytics.init(config);                                   //初始化

        // Time calibration and the id lookups come after init, since they use the instance that
        // init sets up.
        TDAnalytics.calibrateTimeWithNtp("time.apple.com");       //时间校准
        PlatformInfo.distinctId = TDAnalyticsAPI.getDistinctId(_tdAppID);
        PlatformInfo.tdDeviceId = TDAnalyticsAPI.getDeviceId(_tdAppID);
        TDAnalytics.enableLog(true);                                //开启log打印
        initProperties(application);
        enableAutoTrack();
        trackFirstDeviceAdd();
    }

    //初始化公共属性
    private void initProperties(Context application){
        try {
            JSONObject commonProperties = new JSONObject();
            // Ids are sent as numbers: a PLATFORM_ID of "3" is stored as 3, and a missing key
            // falls back to "0", giving 0.
            commonProperties.put("platform", Integer.parseInt(PlatformInfo.getInfoWithKey(application, "PLATFORM_ID", "0")));
            commonProperties.put("channel", Integer.parseInt(PlatformInfo.getInfoWithKey(application, "CHANNEL_ID", "0")));
            commonProperties.put("app_version_code", getVersionCode(application));
            commonProperties.put("simulator", _isSimulator ? 1 : 0);
            String teaChannelId = PlatformInfo.teaChannelId;
            // The channel property is added only when a channel id has been set, so it is left out
            // rather than sent empty.
            if(!"".equals(teaChannelId)){
                commonProperties.put("tea_agent_channel", teaChannelId);
            }
            Log.i(TAG, "set superProperties:"+commonProperties.toString());
            TDAnalyticsAPI.setSuperProperties(commonProperties, _tdAppID);         //设置公共属性
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void enableAutoTrack(){
        // 自动采集事件类型的位掩码
        int autoTrackEvents = 51;
        TDAnalyticsAPI.enableAutoTrack(autoTrackEvents,_tdAppID);       //开启自动采集
        Log.d(TAG, "enableAutoTrack");
    }

    //设置玩家账号ID
    public void login(String info){
        // Expects text like {"accountId":"u1"}. optString yields "" when the key is missing, and
        // then no login call is made.
        try {
            JSONObject jsonObject = new JSONObject(info);
            String accountId = jsonObject.optString("accountId");
            if(accountId.equals(""))
                return;
            setAccountId(accountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //设置玩家账号ID
    private void setAccountId(String accountId){
        TDAnalyticsAPI.login(accountId,_tdAppID);
    }

    /**
     * Clears the account id that login set for this app id.
     */
    public void logout(){
        TDAnalyticsAPI.logout(_tdAppID);
    }

    //设置公共属性
    public void setSuperProperties(String info){
        try {
            JSONObject commonProperties = new JSONObject(info);
            TDAnalyticsAPI.setSuperProperties(commonProperties, _tdAppID);         //设置公共属性
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //创建动态公共属性
    public void setDynamicSuperPropertiesTracker(){
        // The supplier builds a fresh object on each call, holding dynamicTime as an empty string.
        TDAnalyticsAPI.setDynamicSuperProperties(() -> {
            JSONObject properties = new JSONObject();
            try {
                properties.put("dynamicTime", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return properties;
        }, _tdAppID);
    }

    //打点事件
    public void trackEvent(String info){
        // Expects eventJson as a string that itself holds JSON, so the text is parsed twice:
        // {"eventName":"buy","eventJson":"{\"price\":6}"} tracks "buy" with price 6. If either key
        // is missing, getString throws and the event is not sent.
        try {
            JSONObject jsonObject = new JSONObject(info);
            String eventName = jsonObject.getString("eventName");
            String eventInfo = jsonObject.getString("eventJson");
            JSONObject properties = new JSONObject(eventInfo);
            TDAnalyticsAPI.track(eventName, properties, _tdAppID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the SDK's timer for this name; the duration is attached when an event with the same
     * name is tracked later.
     */
    public void timeEvent(String eventName){
        TDAnalyticsAPI.timeEvent(eventName,_tdAppID);
    }

    //设置用户属性
    public void userSet(String info){
        try {
            JSONObject properties = new JSONObject(info);
            TDAnalyticsAPI.userSet(properties, _tdAppID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //设置用户属性（首次赋值）
    public void userSetOnce(String info){
        try {
            JSONObject properties = new JSONObject(info);
            TDAnalyticsAPI.userSetOnce(properties, _tdAppID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //用户属性累加（只能累加Number）
    public void userAdd(String info){
        try {
            JSONObject properties = new JSONObject(info);
            TDAnalyticsAPI.userAdd(properties, _tdAppID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //激活打点
    public void trackFirstDeviceAdd(){
        JSONObject properties = new JSONObject();
        // Wrapped as a first event so the SDK reports it once per device, even though onCreate
        // calls this at every start.
        TDAnalyticsAPI.track(new TDFirstEvent("first_device_add", properties), _tdAppID);
    }

    /**
     * Returns "" when there are no preset properties, and otherwise their JSON text.
     */
    public String getPresetPropertiesString(){
        JSONObject presetJson = getPresetProperties();
        if(presetJson == null)
            return "";
        return presetJson.toString();
    }

    //获取预置属性
    public JSONObject getPresetProperties(){
        // Copies the SDK's preset fields into keys of its own naming; is_simulator comes from the
        // local check made in onCreate, not from the SDK.
        TDPresetProperties presetProperties  = TDAnalyticsAPI.getPresetProperties(_tdAppID);
        JSONObject result = new JSONObject();
        try {
            result.put("carrier", presetProperties.carrier);                //运营商
            result.put("os", presetProperties.os);                          //操作系统
            result.put("device_id", presetProperties.deviceId);             //设备id
            result.put("screen_height", presetProperties.screenHeight);
            result.put("bundle_id", presetProperties.bundleId);
            result.put("manufacturer", presetProperties.manufacture);
            result.put("device_model", presetProperties.deviceModel);
            result.put("screen_width", presetProperties.screenWidth);
            result.put("system_language", presetProperties.systemLanguage);
            result.put("os_version", presetProperties.osVersion);
            result.put("network_type", presetProperties.networkType);
            result.put("zone_offset", presetProperties.zoneOffset);
            result.put("is_simulator", _isSimulator);
            result.put("app_version", presetProperties.appVersion);
            result.put("install_time", presetProperties.installTime);
            result.put("ram", presetProperties.ram);
            result.put("disk", presetProperties.disk);
            result.put("fps", presetProperties.fps);
            if(!"".equals(PlatformInfo.teaChannelId)){
                result.put("tea_agent_channel", PlatformInfo.teaChannelId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void calibrateTime(Long time) {
        long nowTime = System.currentTimeMillis();
        // Logs the gap between the given time and the device clock in milliseconds; a time 2000 ms
        // ahead logs offset:2000.
        Log.d(TAG, "current device time:"+nowTime+" set time:"+time+" offset:"+(time - nowTime));
        TDAnalytics.calibrateTime(time);
    }

    /**
     * Returns 0 when the package cannot be found.
     */
    private int getVersionCode(Context application) {
        PackageManager pm = application.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = pm.getPackageInfo(application.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Tracks app_update and starts a timer for app_updateend, so the event from onEndHotfix
     * reports how long the update took.
     */
    public void onStartHotfix(){
        TDAnalyticsAPI.track("app_update",_tdAppID);
        TDAnalyticsAPI.timeEvent("app_updateend",_tdAppID);
    }

    /**
     * Carries a duration only if onStartHotfix ran before it.
     */
    public void onEndHotfix(){
        TDAnalyticsAPI.track("app_updateend",_tdAppID);
    }
}
