/*
 * Holds the setup values from init and wires the other managers together: it seeds
 * DeviceInfoManager with the OAID and BI id, initializes the ad and event trackers, then fetches a
 * JSON config whose two URLs start those trackers. The retry queue exists only after that config
 * yields at least one URL, so addFailedRequest silently drops requests before then. The id getters
 * return empty strings until init has stored the Application.
 */
package com.m2.motutracking.mgr;

import android.app.Application;
import android.util.Log;

import com.m2.motutracking.M2InitParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    private static final String TAG = "DataManager";
    private Application mApplication;
    private static DataManager mDataManager;
    private String _mainJsonUrl;
    private String _mainJsonBackUrl;
    private int _platformId;
    private int _channelId;
    private MgrRequestRetry _mgrRequestRetry;

    /**
     * Lazily created on first call; every caller shares this one instance.
     */
    public static DataManager getInstance() {
        if (mDataManager == null) {
            mDataManager = new DataManager();
        }
        return mDataManager;
    }

    /**
     * The OAID and BI id reach DeviceInfoManager before the trackers initialize, and readUrl runs
     * last so both trackers are initialized before start is called on them from the fetch
     * callback.
     */
    public void init(Application application, M2InitParams initParams) {
        this.mApplication = application;
        this._platformId = initParams.getPlatformId();
        this._channelId = initParams.getChannelId();
        this._mainJsonUrl = initParams.getMainJsonUrl();
        this._mainJsonBackUrl = initParams.getMainJsonBackUrl();
        DeviceInfoManager.getInstance()._oaid = initParams.getOaid();
        DeviceInfoManager.getInstance().setBiDeviceId(application, initParams.getBiDeviceId());
        MgrAdTracking.getInstance().init(application, initParams.getAdTrackingAppKey());
        MgrEventTracking.getInstance().init(application, initParams.getGameId());
        readUrl();
    }

    private void readUrl() {
        if (_mainJsonUrl == null || _mainJsonUrl.isEmpty()) {
            Log.e(TAG, "_mainJsonUrl is not set");
        } else {
            // If the primary fetch returns an empty string and a back URL is set, the callback
            // fetches the back URL with the synchronous sendGet and parses that result instead.
            Utils.sendGetOnNewThread(_mainJsonUrl, new Utils.M2Callback() {
                @Override
                public void onResult(String result) {
                    if (result.isEmpty() && _mainJsonBackUrl != null && !_mainJsonBackUrl.isEmpty()) {
                        Log.i(TAG, "use back json url:" + _mainJsonBackUrl);
                        result = Utils.sendGet(_mainJsonBackUrl);
                    }
                    readUrlFromResult(result);
                }
            });
        }
    }

    private void readUrlFromResult(String result) {
        try {
            // Keys missing from the JSON give empty strings from optString, so a tracker may be
            // started with an empty URL; e.g. a config holding only m2_bi_url starts the ad
            // tracker with an empty string yet still creates the retry queue. Malformed JSON is
            // logged and nothing starts.
            JSONObject jsonObject = new JSONObject(result);
            String adUrl = jsonObject.optString("m2_ad_url");
            String biUrl = jsonObject.optString("m2_bi_url");
            MgrAdTracking.getInstance().start(adUrl);
            MgrEventTracking.getInstance().start(biUrl);
            // After the starts, which set the base URLs the queue rebuilds saved requests with.
            if (!adUrl.isEmpty() || !biUrl.isEmpty()) {
                _mgrRequestRetry = new MgrRequestRetry(mApplication);
            }
        } catch (JSONException e) {
            Log.e(TAG, "load main json error");
            e.printStackTrace();
        }
    }

    public void addFailedRequest(String tag, String url, JSONObject postData, String ip, long time) {
        if (_mgrRequestRetry == null) {
            return;
        }
        _mgrRequestRetry.addFailedRequest(tag, url, postData, ip, time);
    }

    public String getDeviceId() {
        if (mApplication == null) {
            return "";
        }
        return DeviceInfoManager.getInstance().getDeviceId(mApplication);
    }

    public String getDeviceIdType() {
        if (mApplication == null) {
            return "";
        }
        return DeviceInfoManager.getInstance().getDeviceIdType(mApplication);
    }

    public String getBiDeviceId() {
        if (mApplication == null) {
            return "";
        }
        return DeviceInfoManager.getInstance().getBiDeviceId(mApplication);
    }


    public int getPlatformId() {
        return this._platformId;
    }

    public int getChannelId() {
        return this._channelId;
    }
}
