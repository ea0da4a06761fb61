package com.ralledor.sdk.ad;

import com.m2.m2frame.GameStart;
import com.m2.sdk.ChannelUtils;
import com.ralledor.core.SdkGlobals;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.thinkingdata.core.receiver.TDAnalyticsObservable;
import cn.thinkingdata.core.receiver.TDAnalyticsObserver;

/** The game's part in the ad jobs: a started, logged-in player with a role, and the ad events TD was given. */
public final class AdGame {
    public static final String ROLE = "{\"serverId\":\"7\",\"serverName\":\"S7\",\"roleId\":\"r1\",\"roleName\":\"Ann\","
            + "\"roleLevel\":\"3\",\"vipLevel\":\"1\",\"coin\":\"10\",\"gameAction\":\"2\"}";
    /** TD events with a name starting "sdkAd": {"#event_name", "properties"}, in order. */
    public static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());

    private AdGame() {
    }

    /** Records TD's ad events, starts the program as the game does, logs in and submits the role. */
    public static void startWithRole() throws Exception {
        TDAnalyticsObservable.getInstance().registerObserver(new TDAnalyticsObserver() {
            public void onTrack(String appId, JSONObject event) {
                if (event.optString("#event_name").startsWith("sdkAd")) events.add(event);
            }

            public void onLogin(String appId, String accountId, String distinctId) {
            }

            public void onLogout(String appId, String distinctId) {
            }
        });
        GameStart.start();
        GameStart.init();
        GameStart.login();
        ChannelUtils.extenInter("submitRoleInfo", ROLE);
        GameStart.idleUntil(() -> SdkGlobals.INSTANCE.getGameRole() != null, "the role");
    }

    /** The properties of the first event of this name whose properties hold key=value; null if none. */
    public static JSONObject event(String name, String key, String value) {
        synchronized (events) {
            for (JSONObject e : events) {
                JSONObject p = e.optJSONObject("properties");
                if (e.optString("#event_name").equals(name) && value.equals(p.optString(key))) return p;
            }
        }
        return null;
    }

    /** Waits until an ad of this unit is loaded, then shows it as the engine asks; the showVideo reply. */
    public static String showVideo(String videoType, String loadedUnit) {
        GameStart.idleUntil(() -> event("sdkAdLoaded", "ad_unit_id", loadedUnit) != null, "a loaded ad of " + loadedUnit);
        return GameStart.extenInter("showVideo", "{\"videoType\":\"" + videoType + "\"}")[2];
    }
}
