/*
 * Process-wide singleton around a single background thread; execute queues a task behind the ones
 * already submitted.
 */
package cn.thinkingdata.strategy.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 策略后台单线程执行器：初始化、任务同步和事件处理按提交顺序执行
 */
public final class StrategyTaskExecutor {
    private static final StrategyTaskExecutor INSTANCE = new StrategyTaskExecutor();
    /**
     * If a task throws, the executor replaces the dying worker thread, so later tasks still run.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static StrategyTaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
