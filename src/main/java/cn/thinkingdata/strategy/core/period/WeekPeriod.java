package cn.thinkingdata.strategy.core.period;

import java.util.Calendar;

/**
 * 按 count 周的整周期，从 startDay（1 周一 … 7 周日）开始
 */
public final class WeekPeriod extends CyclePeriod {
    public WeekPeriod(PeriodParams params, PeriodConfig config) {
        super(params, config);
    }

    @Override
    public int getStepDays() {
        return 7 * config.count;
    }

    /** Days from the service start's day to the first startDay on or after it. */
    @Override
    public int getBaseOffset() {
        if (config.startDay < 1 || config.startDay > 7) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getStartOfDay());
        int monday0 = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        return ((config.startDay - 1) - monday0 + 7) % 7;
    }
}
