/*
 * Callback for each delivered result; StrategyTaskManager catches and prints exceptions it throws.
 */
package cn.thinkingdata.strategy.core.result;

/**
 * 策略触发回调
 */
public interface TDStrategyResultListener {
    void onTrigger(TDStrategyResult result);
}
