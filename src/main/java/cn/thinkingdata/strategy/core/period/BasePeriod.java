package cn.thinkingdata.strategy.core.period;

/**
 * 频次控制使用的周期
 */
public interface BasePeriod extends PeriodWindow {
}
