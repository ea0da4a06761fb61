/*
 * Posts a one-time activate event to an analytics endpoint. init stores the Application and game
 * id, and start records the base URL and calls checkSendActivate. That method skips the send if a
 * stored flag is set and otherwise posts from a background thread. sendActivate wraps the platform
 * and channel ids in an activate Event and adds the game id, os, device id and simulator mark
 * through getSendEventData. It sets the flag once the server answers code 0 or the request is
 * handed to DataManager.addFailedRequest under the tag bi.
 */
package com.m2.motutracking.mgr;

import android.app.Application;
import android.util.Log;

import com.m2.motutracking.model.Event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件追踪
 */
public class MgrEventTracking {

    private static final String TAG = "MgrEventTracking";
    private static final String KEY_HAS_EVENT_ACTIVATE = "has_send_event_activate";

    private static MgrEventTracking mMgrEventTracking;

    public static MgrEventTracking getInstance() {
        if (mMgrEventTracking == null) {
            mMgrEventTracking = new MgrEventTracking();
        }
        return mMgrEventTracking;
    }

    private Application mApplication;
    /**
     * Static, so getUrl reflects the last value given to start.
     */
    private static String _eventTrackingUrl;
    private int _gameId;

    /**
     * Must run before start, because checkSendActivate reads the flag through mApplication.
     */
    public void init(Application application, int gameId) {
        mApplication = application;
        _gameId = gameId;
    }

    public void start(String url) {
        if (url == null || url.isEmpty()) {
            Log.e(TAG, "url is not set");
            return;
        }
        _eventTrackingUrl = url;
        //检查发送激活事件
        checkSendActivate();
    }

    private JSONObject getSendEventData(Event event) {
        // The extra fields go into the object returned by event.getJsonObject(), and that object
        // is what gets posted and stored for retry.
        JSONObject jsonObject = event.getJsonObject();
        try {
            jsonObject.put("game_id", _gameId);
            jsonObject.put("os", "android");
            jsonObject.put("device_id", DataManager.getInstance().getBiDeviceId());
            jsonObject.put("simulator", DeviceInfoManager.getInstance().getSimulatorMark());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 检查并发送激活事件
     */
    public void checkSendActivate() {
        // Once set, the flag holds across launches, so later starts post nothing.
        if (Utils.getBoolean(mApplication, KEY_HAS_EVENT_ACTIVATE, false)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendActivate();
            }
        }).start();
    }

    /**
     * 发送激活事件
     */
    public void sendActivate() {
        // Calling this method directly skips the flag check in checkSendActivate.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", DataManager.getInstance().getPlatformId());
            jsonObject.put("channel", DataManager.getInstance().getChannelId());
        } catch (JSONException e) {
            // A JSON failure here ends the worker thread with an exception instead of sending a
            // partial event.
            throw new RuntimeException(e);
        }
        Event event = new Event.Builder("activate").setProperties(jsonObject).build();
        JSONObject sendData = getSendEventData(event);
        String sendDataStr = sendData.toString();
        Log.i(TAG, "sendActivate data:" + sendDataStr);
        String result = Utils.sendPost(getUrl(), sendDataStr);
        Log.i(TAG, "sendActivate result:" + result);
        if (result.isEmpty()) {
            // The event's own uuid and timestamp go into the retry record, so its age for expiry
            // counts from when the event was built.
            DataManager.getInstance().addFailedRequest(getUrl(), "bi", sendData, event.getUuid(), event.getTimestamp());
            Utils.putBoolean(mApplication, KEY_HAS_EVENT_ACTIVATE, true);
        } else {
            // A reply with a nonzero code, or without a parsable integer code, leaves the flag
            // unset, so the next start sends again.
            try {
                JSONObject response = new JSONObject(result);
                int code = response.getInt("code");
                if (code == 0) {
                    Utils.putBoolean(mApplication, KEY_HAS_EVENT_ACTIVATE, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getUrl() {
        // MgrRequestRetry calls this to rebuild stored requests tagged bi.
        return _eventTrackingUrl + "/bi/event/receive";
    }

}
