/*
 * Aligns month cycles to config.startDay, clamped to the month's length, and reports them to
 * CyclePeriod as whole days: getStepDays gives the length of count months from the current cycle
 * start, and getBaseOffset the days from getStartOfDay() to that cycle start.
 */
package cn.thinkingdata.strategy.core.period;

import java.util.Calendar;

import cn.thinkingdata.strategy.utils.TimeUtils;

/**
 * 按月的整周期，从每月 startDay 日（缺省 1 日）开始；窗口为当前所在的月
 */
public final class MonthPeriod extends CyclePeriod {
    public MonthPeriod(PeriodParams params, PeriodConfig config) {
        super(params, config);
    }

    /** The month cycle holding the later of now and the service start. */
    private Calendar cycleStart() {
        // A startDay of 0 or below means the 1st.
        int day = Math.max(1, config.startDay);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Math.max(TimeUtils.currentTimeMillis(), start));
        // Before the start day the cycle began last month: with startDay 15 and a date of Mar 10,
        // the cycle starts Feb 15.
        if (calendar.get(Calendar.DAY_OF_MONTH) < day) {
            calendar.add(Calendar.MONTH, -1);
        }
        // Clamping keeps startDay 31 on Feb 28 or 29 instead of rolling into March.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @Override
    public int getStepDays() {
        Calendar begin = cycleStart();
        Calendar next = (Calendar) begin.clone();
        next.add(Calendar.MONTH, config.count);
        // Rounding absorbs daylight-saving hour shifts in the millisecond difference; Jan 1 plus
        // one month gives 31.
        return (int) Math.round((next.getTimeInMillis() - begin.getTimeInMillis()) / (24.0 * 3600 * 1000));
    }

    @Override
    public int getBaseOffset() {
        return (int) Math.round((cycleStart().getTimeInMillis() - getStartOfDay()) / (24.0 * 3600 * 1000));
    }
}
