/*
 * Process-wide singleton that forwards apply-success and account-change events to every registered
 * observer in registration order.
 */
package cn.thinkingdata.remoteconfig.receiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 远程配置事件分发
 */
public final class TDRemoteConfigObservable {
    private static final TDRemoteConfigObservable INSTANCE = new TDRemoteConfigObservable();
    /**
     * Copy-on-write, so each notification iterates a snapshot and an observer added during a
     * notification is not called in that pass.
     */
    private final List<TDRemoteConfigObserver> observers = new CopyOnWriteArrayList<>();

    public static TDRemoteConfigObservable getInstance() {
        return INSTANCE;
    }

    public void addObserver(TDRemoteConfigObserver observer) {
        // Null is ignored; the same observer added twice is notified twice.
        if (observer != null) {
            observers.add(observer);
        }
    }

    public void notifyOnConfigApplySuccess(String appId, String templateCode, String userId) {
        for (TDRemoteConfigObserver observer : observers) {
            observer.onConfigApplySuccess(appId, templateCode, userId);
        }
    }

    public void notifyOnChangeAccount(String appId, String templateCode, String userId) {
        for (TDRemoteConfigObserver observer : observers) {
            observer.onChangeAccount(appId, templateCode, userId);
        }
    }
}
