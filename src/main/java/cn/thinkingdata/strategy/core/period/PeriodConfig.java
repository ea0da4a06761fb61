package cn.thinkingdata.strategy.core.period;

/**
 * 周期配置。unit：1 天，2 周，3 月，4 小时，5 分钟
 */
public class PeriodConfig {
    public int count;
    public int unit;
    public int startDay;
    public int startHour;
    public int startMinute;
}
