/*
 * Logs the appId together with every template code registered in the reporter at the moment it
 * runs.
 */
package cn.thinkingdata.remoteconfig.core;

import cn.thinkingdata.remoteconfig.utils.RemoteConfigLog;

/**
 * 配置变更通知：记录当前 appId 下已变更的模板
 */
public final class NotifyConfigTask implements Runnable {
    private final ConfigReporter reporter;

    public NotifyConfigTask(ConfigReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        // Holding the map's lock keeps updateSettings from adding a template while the key set is
        // printed.
        synchronized (reporter.fetchers) {
            RemoteConfigLog.logInfo("config updated with appId = " + reporter.appId + " , templates = " + reporter.fetchers.keySet());
        }
    }
}
