// Stand-in for the ThinkingData core SDK's analytics observer (AAR-only library): told of each
// tracked event and of login/logout.
package cn.thinkingdata.core.receiver;

import org.json.JSONObject;

public interface TDAnalyticsObserver {
    void onTrack(String appId, JSONObject event);

    void onLogin(String appId, String accountId, String distinctId);

    void onLogout(String appId, String distinctId);
}
