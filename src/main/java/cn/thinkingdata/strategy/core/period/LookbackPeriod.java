/*
 * Returns the window covering the last configured number of weeks, days, hours or minutes, ending
 * at the current time and clipped to the inherited start and end bounds.
 */
package cn.thinkingdata.strategy.core.period;

import android.util.Pair;

import cn.thinkingdata.strategy.utils.TimeUtils;

/**
 * 近期周期：从当前时间向前回溯
 */
public final class LookbackPeriod extends Period {
    public LookbackPeriod(PeriodParams periodParams, PeriodConfig periodConfig) {
        super(periodParams, periodConfig);
    }

    @Override
    public final Pair<Long, Long> getPeriod() {
        long currentTime = TimeUtils.currentTimeMillis();

        // Units 2, 1, 4 and 5 mean weeks, days, hours and minutes. Example: unit 4 with count 3
        // gives 180 minutes, so the start is 10,800,000 ms before now.
        int minutes = 0;
        if (config != null) {
            if (config.unit == 2) {
                minutes = 7 * 1440 * config.count;// 单位：周
            } else if (config.unit == 1) {
                minutes = 1440 * config.count;// 单位：天
            } else if (config.unit == 4) {
                minutes = 60 * config.count;// 单位：小时
            } else if (config.unit == 5) {
                minutes = config.count;// 单位：分钟
            }
        }

        // A null config, another unit or a count of 0 gives no window length, so the full
        // start-to-end bounds are returned unchanged.
        if (minutes == 0) {
            return new Pair<>(start, end);
        }

        long wrapStartTime = currentTime - minutes * 60L * 1000;
        // 确保大于等于服务返回的周期开始时间
        long wrapStartTimeTmp = wrapStartTime < start ? start : wrapStartTime;
        // 确保小于等于服务返回的周期结束时间
        long wrapEndTimeTmp = currentTime > end ? end : currentTime;

        return new Pair<>(wrapStartTimeTmp, wrapEndTimeTmp);
    }
}
