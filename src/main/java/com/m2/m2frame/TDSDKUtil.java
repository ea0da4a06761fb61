/*
 * Defines the analytics calls the game uses and supplies a lazily created singleton. getInstance
 * loads TDSDKImpl by name through reflection. If that fails, it falls back to this class, whose
 * methods do nothing and return "" or null, so callers can use it without checking.
 */
package com.m2.m2frame;

import android.app.Application;

import org.json.JSONObject;

public class TDSDKUtil {
    final static String TAG = "TDSDKUtil";

    private static class SingletonHolder {
        /**
         * The holder class is loaded only on the first getInstance call, so the reflection runs
         * once, and only when first needed.
         */
        private static final TDSDKUtil INSTANCE = getInstance();

        private static TDSDKUtil getInstance(){
            TDSDKUtil util = null;
            try {
                Class clazz = Class.forName("com.m2.m2frame.TDSDKImpl");
                // Needs an accessible no-argument constructor; TDSDKImpl declares none, so its
                // default constructor is used.
                util = (TDSDKUtil)clazz.newInstance();
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
                return new TDSDKUtil();
            }
            return util;
        }
    }

    public static TDSDKUtil getInstance(){
        return SingletonHolder.INSTANCE;
    }

    TDSDKUtil(){
    }

    public void onCreate(Application application){
    }

    //设置玩家账号ID
    public void login(String accountId) {
    }

    public void logout() {
    }

    //设置公共属性
    public void setSuperProperties(String properties) {
    }

    public void setDynamicSuperPropertiesTracker() {
    }

    //打点事件
    public void trackEvent(String eventInfo) {
    }

    public void timeEvent(String eventName) {
    }

    //设置用户属性
    public void userSet(String properties) {
    }

    //设置用户属性（首次赋值）
    public void userSetOnce(String properties) {
    }

    //用户属性累加（只能累加Number）
    public void userAdd(String properties) {
    }

    //激活打点
    public void trackFirstDeviceAdd() {
    }

    public String getPresetPropertiesString(){
        return "";
    }

    //获取预置属性
    public JSONObject getPresetProperties() {
        return null;
    }

    public void calibrateTime(Long timestamp) {
    }

    public void onStartHotfix() {
    }

    public void onEndHotfix() {
    }
}
