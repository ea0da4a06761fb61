/*
 * Window equal to the service range itself, active from start through end inclusive.
 */
package cn.thinkingdata.strategy.core.period;

import android.util.Pair;

/**
 * 任务有效期
 */
public final class PeriodSchedule extends Period {
    public PeriodSchedule(PeriodParams params) {
        super(params, null);
    }

    @Override
    public Pair<Long, Long> getPeriod() {
        return new Pair<>(start, end);
    }
}
