package com.m2.m2frame;

import cn.thinkingdata.core.receiver.TDAnalyticsObservable;
import cn.thinkingdata.core.receiver.TDAnalyticsObserver;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** What the ThinkingData stand-in hands its observers (events, account logins and logouts), for tests to read. */
public final class TdRecorder implements TDAnalyticsObserver {
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** Each login's account id; "" for a logout. */
    public final List<String> accounts = new CopyOnWriteArrayList<>();

    public static TdRecorder register() {
        TdRecorder recorder = new TdRecorder();
        TDAnalyticsObservable.getInstance().registerObserver(recorder);
        return recorder;
    }

    /** The events of this name so far, oldest first. */
    public List<JSONObject> named(String name) {
        return events.stream().filter(e -> name.equals(e.optString("#event_name"))).collect(Collectors.toList());
    }

    /** The properties of the last event of this name, or null. */
    public JSONObject last(String name) {
        List<JSONObject> found = named(name);
        return found.isEmpty() ? null : found.get(found.size() - 1).optJSONObject("properties");
    }

    @Override
    public void onTrack(String appId, JSONObject event) {
        events.add(event);
    }

    @Override
    public void onLogin(String appId, String accountId, String distinctId) {
        accounts.add(accountId);
    }

    @Override
    public void onLogout(String appId, String distinctId) {
        accounts.add("");
    }
}
