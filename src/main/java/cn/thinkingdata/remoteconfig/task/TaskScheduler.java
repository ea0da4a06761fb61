/*
 * Drives periodic fetches from a dedicated HandlerThread: addSettings files a template under the
 * debug or normal list and arms that list's timer, and each tick copies the list, hands each task
 * to the executor thread and re-arms the timer. The network call runs on TaskExecutor, so a tick
 * does not wait for it. Both lists are guarded by this object's monitor.
 */
package cn.thinkingdata.remoteconfig.task;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.thinkingdata.remoteconfig.TDRemoteConfigSettings;
import cn.thinkingdata.remoteconfig.core.RemoteConfigClient;
import cn.thinkingdata.remoteconfig.core.RemoteConfigFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时拉取：1 正常模式定时器（配置过期或离线待拉取时拉取），2 debug 模式定时器，3 限频后的单次重试
 */
public final class TaskScheduler {
    private static final TaskScheduler INSTANCE = new TaskScheduler();
    public static final long INTERVAL = 30000L;

    public final List<FetchTask> debugTasks = new ArrayList<>();
    public final List<FetchTask> normalTasks = new ArrayList<>();
    public final Handler handler;
    public Context context;

    private TaskScheduler() {
        HandlerThread thread = new HandlerThread("TDRemoteConfigScheduler");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onTimer(msg);
            }
        };
    }

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    public synchronized void addSettings(TDRemoteConfigSettings settings) {
        FetchTask task = new FetchTask(settings.appId, settings.templateCode);
        task.debug = settings.mode == TDRemoteConfigSettings.TDRemoteConfigMode.DEBUG;
        List<FetchTask> tasks = task.debug ? debugTasks : normalTasks;
        int what = task.debug ? 2 : 1;
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
        // Arms the timer only when none is queued, so repeated calls do not stack timers; the
        // first tick comes 30 s after the first call.
        if (!handler.hasMessages(what)) {
            handler.sendEmptyMessageDelayed(what, INTERVAL);
        }
    }

    private void onTimer(Message msg) {
        if (msg.what == 3) {
            // Message 3 carries its FetchTask in obj and fetches it once unconditionally, without
            // re-arming any timer.
            FetchTask task = (FetchTask) msg.obj;
            fetch(task, true);
            return;
        }
        List<FetchTask> tasks;
        synchronized (this) {
            // Copied under the lock so addSettings can run while the tick is dispatching tasks.
            tasks = new ArrayList<>(msg.what == 2 ? debugTasks : normalTasks);
        }
        for (FetchTask task : tasks) {
            fetch(task, msg.what == 2);
        }
        if (!tasks.isEmpty()) {
            handler.sendEmptyMessageDelayed(msg.what, INTERVAL);
        }
    }

    /** Normal tasks are fetched only when their config expired or a fetch is pending. */
    private void fetch(final FetchTask task, final boolean always) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RemoteConfigClient client = RemoteConfigClient.getClient(task.appId);
                RemoteConfigFetcher fetcher = client == null ? null : client.fetcher.getFetcher(task.templateCode);
                if (fetcher == null) {
                    return;
                }
                // remove both tests and clears the mark, so one pending mark causes one extra
                // fetch.
                boolean pending = client.pendingTemplates.remove(task.templateCode);
                // expirationTime is compared in seconds: with expirationTime 500, a clock of
                // 499,900 ms gives 499 and skips, while 500,000 ms gives 500 and fetches.
                if (always || pending || System.currentTimeMillis() / 1000 >= fetcher.expirationTime) {
                    // Passed as a counted fetch of type 2, so the frequency limit in
                    // TDRemoteConfigCore.fetch still applies to timer fetches.
                    client.fetch(task.templateCode, 2, true);
                }
            }
        });
    }
}
