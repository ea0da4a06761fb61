/*
 * Splits time into back-to-back cycles of a set number of days and returns the cycle that holds
 * the current time, clipped to the inherited start and end bounds. The cycles are anchored at
 * midnight of start's day, moved by a base offset in days and by the configured hour and minute.
 * getPeriod is final, so subclasses shape the cycles only through getStepDays and getBaseOffset.
 * The constructor fills in a default config, so both methods can rely on a count of at least 1.
 */
package cn.thinkingdata.strategy.core.period;

import android.util.Pair;

import java.util.Calendar;

import cn.thinkingdata.strategy.utils.TimeUtils;

/**
 * 周期计算器基类
 */
public class CyclePeriod extends Period {
    public CyclePeriod(PeriodParams periodParams, PeriodConfig periodConfig) {
        super(periodParams, periodConfig);
        // A missing config becomes a one-day cycle. A count below 1 is raised to 1 so that each
        // cycle advances time.
        if (config == null) {
            config = new PeriodConfig();
            config.count = 1;
            config.unit = 1;// 默认时间单位为天
        } else {
            if (config.count < 1) {
                config.count = 1;
            }
        }
    }

    @Override
    public final Pair<Long, Long> getPeriod() {
        // 对齐到开始日期的零点，再加上基础偏移天数及配置的时、分
        long startTime = getStartOfDay() + getBaseOffset() * 24L * 3600 * 1000 + config.startHour * 3600L * 1000 + config.startMinute * 60L * 1000;
        long endTime = startTime + getStepDays() * 24L * 3600 * 1000;
        // 当前有效期的开始时间
        long wrapStartTime = 0;
        // 当前有效期的结束时间
        long wrapEndTime = 0;
        // 获取当前时间
        long currentTime = TimeUtils.currentTimeMillis();

        // 当前时间早于第一个周期的开始时间
        if (currentTime < startTime) {
            // Before the first cycle begins, the gap from start up to the anchor is returned. If
            // start lies after the anchor, the result is (0, 0). Example: start at 15:30 with
            // startHour 8 puts the anchor at 08:00 that day, which is before start.
            if (start <= startTime) {
                return new Pair<>(start, startTime);
            } else {
                return new Pair<>(0L, 0L);
            }
        }

        // 当前时间是否在第一个周期内
        boolean is_in_current_period = currentTime <= endTime;
        // 周期不断向前延展 , 直到有效期内包含当前时间
        while (!is_in_current_period) {
            wrapStartTime = endTime;
            wrapEndTime = wrapStartTime + getStepDays() * 24L * 3600 * 1000;
            is_in_current_period = currentTime <= wrapEndTime;
            // 更新有效期
            startTime = wrapStartTime;
            endTime = wrapEndTime;
        }
        // 获取当前有效期的开始时间，确保大于等于服务返回的有效期的开始时间
        long wrapStartTimeTmp = startTime < start ? start : startTime;
        // 获取当前有效期的结束时间，并确保小于等于服务返回的有效期的结束时间
        long wrapEndTimeTmp = endTime > end ? end : endTime;

        return new Pair<>(wrapStartTimeTmp, wrapEndTimeTmp);
    }

    // 步长的天数
    public int getStepDays() {
        return config.count;
    }

    // 基础的偏移天数
    public int getBaseOffset() {
        return 0;
    }

    // 获取开始时间当天的0时0分0秒
    public long getStartOfDay() {
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.setTimeInMillis(start);
        tmpCal.set(Calendar.HOUR_OF_DAY, 0);
        tmpCal.set(Calendar.MINUTE, 0);
        tmpCal.set(Calendar.SECOND, 0);
        tmpCal.set(Calendar.MILLISECOND, 0);
        return tmpCal.getTimeInMillis();
    }
}
