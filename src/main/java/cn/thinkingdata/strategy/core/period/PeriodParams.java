/*
 * Mutable input for Period's constructor; timeZoneOffset starts as NaN and the millisecond times
 * as 0, which Period reads as unset.
 */
package cn.thinkingdata.strategy.core.period;

/**
 * 周期的服务有效期：startTime/endTime（毫秒），或按 dateFormat 与时区（小时）解析的 startDate/endDate
 */
public class PeriodParams {
    public String startDate;
    public String endDate;
    public String dateFormat;
    public double timeZoneOffset = Double.NaN;
    public long startTime;
    public long endTime;
}
