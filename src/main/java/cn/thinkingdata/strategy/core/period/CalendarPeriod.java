/*
 * Computes a calendar-aligned window that ends at the next local midnight after the current time
 * and reaches back a whole number of days taken from the config. It is always reported as a fixed
 * range.
 */
package cn.thinkingdata.strategy.core.period;

import android.util.Pair;

import java.util.Calendar;

import cn.thinkingdata.strategy.utils.TimeUtils;

/**
 * 日历周期计算器
 * <p>
 * 近日，近周，以次日零点为结束时间
 */
public final class CalendarPeriod extends Period {
    public CalendarPeriod(PeriodParams periodParams, PeriodConfig periodConfig) {
        super(periodParams, periodConfig);
    }

    @Override
    public final Pair<Long, Long> getPeriod() {
        long currentTime = TimeUtils.currentTimeMillis();
        //获取当前时间当天零点时间
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.setTimeInMillis(currentTime);
        tmpCal.set(Calendar.HOUR_OF_DAY, 0);
        tmpCal.set(Calendar.MINUTE, 0);
        tmpCal.set(Calendar.SECOND, 0);
        tmpCal.set(Calendar.MILLISECOND, 0);
        long endTime = tmpCal.getTimeInMillis() + 24 * 3600 * 1000;// 次日零点时间

        // Unit 1 counts days and unit 2 counts weeks. A null config or any other unit leaves step
        // at 0, so start equals end. Example: unit 2 with count 2 gives 14 days ending at
        // tomorrow's midnight.
        int step = 0;
        if (config != null) {
            if (config.unit == 1) {
                step = 1 * config.count;// 单位：天
            } else if (config.unit == 2) {
                step = 7 * config.count;// 单位：每周以周天数为单位
            }
        }
        // The multiplication by 24L promotes step to long before the millisecond product is
        // formed.
        long startTime = endTime - step * 24L * 3600 * 1000;

        return new Pair<>(startTime, endTime);
    }

    @Override
    public final boolean isFixedRange() {
        return true;
    }
}
