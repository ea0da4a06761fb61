/*
 * Process-wide single worker thread, so submitted tasks run one at a time in the order given.
 */
package cn.thinkingdata.remoteconfig.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 远程配置后台单线程执行器
 */
public final class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void submit(Runnable task) {
        // submit captures a thrown exception in the discarded Future, whereas execute lets it
        // reach the thread's uncaught handler.
        executor.submit(task);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
