/*
 * Base for windows that hold a service validity range in start and end and leave the current
 * window to getPeriod; isActive, isEnabled, isFixedRange, getRange and getTimeRange all derive
 * from that one method.
 */
package cn.thinkingdata.strategy.core.period;

import android.util.Pair;

import cn.thinkingdata.strategy.utils.CommonUtils;
import cn.thinkingdata.strategy.utils.TimeUtils;

/**
 * 周期基类：start/end 为服务有效期，缺失时不设限；getPeriod 为当前窗口
 */
public abstract class Period implements BasePeriod {
    public PeriodConfig config;
    public long start;
    public long end;

    public Period(PeriodParams params, PeriodConfig config) {
        this.config = config;
        // Explicit millisecond times take precedence over date strings; a positive start with an
        // end of 0 or less means no end limit.
        if (params.startTime > 0 || params.endTime > 0) {
            start = params.startTime;
            end = params.endTime > 0 ? params.endTime : Long.MAX_VALUE;
        } else {
            // Date strings are parsed with the given format and hour offset, with 0 and
            // Long.MAX_VALUE as defaults.
            start = CommonUtils.parseDate(params.startDate, params.dateFormat, params.timeZoneOffset, 0L);
            end = CommonUtils.parseDate(params.endDate, params.dateFormat, params.timeZoneOffset, Long.MAX_VALUE);
        }
    }

    public abstract Pair<Long, Long> getPeriod();

    /** 当前时间在当前窗口内 */
    public boolean isFixedRange() {
        Pair<Long, Long> range = getPeriod();
        long now = TimeUtils.currentTimeMillis();
        // Both bounds are inclusive; each call recomputes the window and reads the clock once.
        return now >= range.first && now <= range.second;
    }

    @Override
    public boolean isActive() {
        return isFixedRange();
    }

    public boolean isEnabled() {
        return isFixedRange();
    }

    @Override
    public Pair<Long, Long> getRange() {
        return getPeriod();
    }

    @Override
    public Pair<Long, Long> getTimeRange() {
        return getPeriod();
    }
}
