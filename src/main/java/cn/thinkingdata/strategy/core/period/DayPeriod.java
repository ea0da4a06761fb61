/*
 * Overrides nothing, so all day stepping and offsets come from CyclePeriod.
 */
package cn.thinkingdata.strategy.core.period;

/**
 * 按 count 天的整周期
 */
public final class DayPeriod extends CyclePeriod {
    public DayPeriod(PeriodParams params, PeriodConfig config) {
        super(params, config);
    }
}
