/*
 * In Period, getRange and getTimeRange both return the current getPeriod window.
 */
package cn.thinkingdata.strategy.core.period;

import android.util.Pair;

/**
 * 计数时间窗口
 */
public interface PeriodWindow {
    /** 当前时间落在窗口内 */
    boolean isActive();

    Pair<Long, Long> getRange();

    Pair<Long, Long> getTimeRange();
}
