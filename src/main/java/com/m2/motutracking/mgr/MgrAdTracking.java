/*
 * Reports an app install once and an app start on every launch to an ad-tracking server. init
 * stores the Application and app key; start then needs both plus a base URL, and fires two
 * background threads. One thread posts the install record unless a stored flag says it was already
 * sent or handed off. The other always posts the start record. Both post the device payload built
 * by getSendData, and a post with an empty reply goes to DataManager.addFailedRequest under a tag
 * that MgrRequestRetry maps back to the matching URL.
 */
package com.m2.motutracking.mgr;

import android.app.Application;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告追踪管理类
 */
public class MgrAdTracking {

    private static final String TAG = "MgrAdTracking";
    private static final String KEY_HAS_SEND_INSTALL = "has_send_install";

    private static MgrAdTracking mMgrAdTracking;

    public static MgrAdTracking getInstance() {
        if (mMgrAdTracking == null) {
            mMgrAdTracking = new MgrAdTracking();
        }
        return mMgrAdTracking;
    }

    private Application mApplication;
    /**
     * Static, so getInstallUrl and getStartUrl build on the last base URL given to start,
     * including when MgrRequestRetry calls them while reloading stored requests.
     */
    private static String _adTrackingUrl;
    /**
     * Stays empty unless init gets a non-empty key, and start refuses to run while it is empty.
     */
    private String _appKey = "";

    /**
     * Must run before start, because checkSendInitData reads the install flag through
     * mApplication.
     */
    public void init(Application application, String appKey) {
        mApplication = application;
        if (appKey != null && !"".equals(appKey)) {
            this._appKey = appKey;
        }
    }

    public void start(String url) {
        if (_appKey == null || _appKey.isEmpty()) {
            Log.e(TAG, "appKey is empty");
            return;
        }
        if (url == null || url.isEmpty()) {
            Log.e(TAG, "url is not set");
            return;
        }
        _adTrackingUrl = url;
        //发送激活数据
        checkSendInitData();
        // The install and start threads run concurrently, so the server may receive the start
        // record before the install record.
        checkSendStart();
    }

    /**
     * 检查并发送激活信息
     */
    private void checkSendInitData() {
        // The flag is stored across launches, so once it is set no later start posts the install
        // again.
        if (Utils.getBoolean(mApplication, KEY_HAS_SEND_INSTALL, false)) {
            //已经发送过Install请求
            Log.i(TAG, "has send");
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendInstall();
                }
            }).start();
        }
    }

    /**
     * 检查发送Start数据
     */
    private void checkSendStart() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendStart();
            }
        }).start();

    }

    /**
     * 发送激活数据
     */
    private void sendInstall() {
        String uuid = Utils.getUUID();
        JSONObject jsonObject = getSendData(uuid);
        Log.i(TAG, "sendInstall:" + jsonObject);
        String result = Utils.sendPost(getInstallUrl(), jsonObject.toString());
        Log.i(TAG, "sendInstall result:" + result);
        // An empty reply counts as a failed post, yet the flag is still set because the request
        // now sits in the retry store, so a later start does not send a second install.
        if (result.isEmpty()) {
            DataManager.getInstance().addFailedRequest(getInstallUrl(), "ad_install", jsonObject, uuid, System.currentTimeMillis());
            Utils.putBoolean(mApplication, KEY_HAS_SEND_INSTALL, true);
        } else {
            // A reply whose code is not 0, or one that is not JSON with an integer code, leaves
            // the flag unset, so the next start posts the install again.
            try {
                JSONObject response = new JSONObject(result);
                int code = response.getInt("code");
                if (code == 0) {
                    Utils.putBoolean(mApplication, KEY_HAS_SEND_INSTALL, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送启动数据
     */
    private void sendStart() {
        String uuid = Utils.getUUID();
        JSONObject jsonObject = getSendData(uuid);
        Log.i(TAG, "sendStart:" + jsonObject);
        String result = Utils.sendPost(getStartUrl(), jsonObject.toString());
        Log.i(TAG, "sendStart result:" + result);
        // There is no sent flag here: every start posts anew, and only an empty reply is stored
        // for retry.
        if (result.isEmpty()) {
            DataManager.getInstance().addFailedRequest(getStartUrl(), "ad_start", jsonObject, uuid, System.currentTimeMillis());
        }
    }

    /**
     * The uuid is passed in rather than made here so that the same value goes into both the
     * payload and the retry record.
     */
    private JSONObject getSendData(String uuid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_key", _appKey);
            jsonObject.put("device_id", DataManager.getInstance().getDeviceId());
            jsonObject.put("device_type", DataManager.getInstance().getDeviceIdType());
            jsonObject.put("imei", DeviceInfoManager.getInstance().getIMEI(mApplication));
            jsonObject.put("oaid", DeviceInfoManager.getInstance().getOAID());
            jsonObject.put("android_id", DeviceInfoManager.getInstance().getAndroidID(mApplication));
            jsonObject.put("ua", DeviceInfoManager.getInstance().getUserAgent(mApplication));
            jsonObject.put("ip", DeviceInfoManager.getInstance().getOutNetIP(mApplication, 0));
            jsonObject.put("os", "android");
            jsonObject.put("uuid", uuid);
            jsonObject.put("simulator", DeviceInfoManager.getInstance().getSimulatorMark());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getInstallUrl() {
        // MgrRequestRetry reads this to rebuild stored requests tagged ad_install.
        return _adTrackingUrl + "/receive/activate";
    }

    public String getStartUrl() {
        return _adTrackingUrl + "/receive/start";
    }

}
