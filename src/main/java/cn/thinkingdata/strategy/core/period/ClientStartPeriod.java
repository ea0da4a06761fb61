/*
 * Window running from the later of the service start and the moment this class was loaded, up to
 * the service end.
 */
package cn.thinkingdata.strategy.core.period;

import android.util.Pair;

/**
 * 本次客户端启动以来（以策略 SDK 加载时间为准），不超出服务有效期
 */
public final class ClientStartPeriod extends Period {
    /**
     * Captured once when the class initializes and shared by every instance.
     */
    public static final long LAUNCH_TIME = System.currentTimeMillis();

    public ClientStartPeriod(PeriodParams params) {
        super(params, null);
    }

    @Override
    public Pair<Long, Long> getPeriod() {
        return new Pair<>(Math.max(start, LAUNCH_TIME), end);
    }
}
