// Stand-in for the ThinkingData core SDK's analytics observable (AAR-only library): hands each
// tracked event and login/logout on to the registered observers.
package cn.thinkingdata.core.receiver;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TDAnalyticsObservable {
    private static final TDAnalyticsObservable INSTANCE = new TDAnalyticsObservable();
    private final List<TDAnalyticsObserver> observers = new CopyOnWriteArrayList<>();

    public static TDAnalyticsObservable getInstance() {
        return INSTANCE;
    }

    public void registerObserver(TDAnalyticsObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void notifyTrack(String appId, JSONObject event) {
        for (TDAnalyticsObserver observer : observers) {
            observer.onTrack(appId, event);
        }
    }

    public void notifyLogin(String appId, String accountId, String distinctId) {
        for (TDAnalyticsObserver observer : observers) {
            observer.onLogin(appId, accountId, distinctId);
        }
    }

    public void notifyLogout(String appId, String distinctId) {
        for (TDAnalyticsObserver observer : observers) {
            observer.onLogout(appId, distinctId);
        }
    }
}
