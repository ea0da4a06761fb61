/*
 * Shared listener list; the reader copies it while synchronized on the holder, and a null instance
 * means nothing is delivered.
 */
package cn.thinkingdata.strategy.core.result;

import java.util.ArrayList;
import java.util.List;

/**
 * 策略触发回调的持有者
 */
public final class TriggerListenerHolder {
    public static volatile TriggerListenerHolder instance;
    public final List<TDStrategyResultListener> listeners = new ArrayList<>();
}
