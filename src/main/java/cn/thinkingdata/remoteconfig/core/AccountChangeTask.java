/*
 * Applies a switch of the signed-in account to one remote-config client, run as a task. It clears
 * the stored local user id and its expiry, records the new user id and account id, and stops early
 * when neither changed. On a real change it cancels queued retry fetches and works through a
 * snapshot of every registered template fetcher. For each template it drops cached config if an
 * earlier user existed, tells observers about the switch, and refetches with the new identity
 * unless the per-minute fetch throttle blocks it.
 */
package cn.thinkingdata.remoteconfig.core;

import android.text.TextUtils;

import cn.thinkingdata.core.sp.AbstractStoragePlugin;
import cn.thinkingdata.remoteconfig.receiver.TDRemoteConfigObservable;
import cn.thinkingdata.remoteconfig.task.TaskExecutor;
import cn.thinkingdata.remoteconfig.task.TaskScheduler;
import cn.thinkingdata.remoteconfig.user.UserIdentity;
import cn.thinkingdata.remoteconfig.utils.RemoteConfigLog;
import cn.thinkingdata.remoteconfig.utils.RemoteConfigUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class AccountChangeTask implements Runnable {

    public final AccountChangeContext params;
    public final String newUserId;

    public AccountChangeTask(AccountChangeContext context, String newUserId) {
        this.params = context;
        this.newUserId = newUserId;
    }

    @Override
    public final void run() {
        ConfigReporter callback = params.client.reporter;
        // A disabled reporter makes the whole switch a no-op, including the log line and the
        // storage clearing below.
        if (!callback.enabled) {
            return;
        }

        RemoteConfigLog.logInfo(String.format("do change account with appId = %s , accountId = %s , distinctId = %s",
                callback.appId, params.accountId, params.distinctId));

        // 清空上一个用户的本地 userId 及其过期时间
        ConfigReporter previous = params.client.reporter;
        // Key 1010 (local user id) and key 1007 (its expiry in seconds) are cleared on every run,
        // even when the account later turns out to be unchanged.
        if (previous.storage != null) {
            previous.storage.save(1010, "");
            previous.storage.save(1007, -1L);
        }

        // 之前是否保存过 userId
        AbstractStoragePlugin currentStorage = params.client.reporter.storage;
        // Read before the new user id is saved, so this reports whether a user id existed before
        // this switch; moved after the save, it would be true on the very first login too.
        boolean oldAccount = currentStorage != null
                && !TextUtils.isEmpty((String) currentStorage.get(1003));

        // 保存最新的 userId / accountId
        ConfigReporter current = params.client.reporter;
        boolean changed = false;
        if (current.storage != null) {
            // Each id is written only when it differs, and either difference marks a change; for
            // example, the same user id with a new account id still sets changed and causes a
            // refetch.
            boolean userIdSame = TextUtils.equals((String) current.storage.get(1003), newUserId);
            if (!userIdSame) {
                current.storage.save(1003, newUserId);
            }
            boolean accountIdSame = TextUtils.equals((String) current.storage.get(1004), params.accountId);
            if (!accountIdSame) {
                current.storage.save(1004, params.accountId);
            }
            if (!userIdSame || !accountIdSame) {
                changed = true;
            }
            // The in-memory userId is updated even when nothing changed; with no storage, changed
            // stays false and the task returns here.
            current.userId = newUserId;
        }
        if (!changed) {
            return;
        }

        RemoteConfigLog.logInfo("change account success");
        // 清理定时任务
        TaskScheduler.getInstance().handler.removeMessages(3);
        HashMap<String, RemoteConfigFetcher> fetchersCopy;
        // The map is copied under its lock so the loop below does not hold it; each fetcher is
        // fetched again by key, and one that getFetcher returns null for is skipped.
        synchronized (params.client.reporter.fetchers) {
            fetchersCopy = new HashMap<>(params.client.reporter.fetchers);
        }
        for (String templateCode : fetchersCopy.keySet()) {
            RemoteConfigFetcher fetcher = params.client.reporter.getFetcher(templateCode);
            if (fetcher == null) {
                continue;
            }
            if (oldAccount) {
                // 之前有用户，清空远程配置缓存
                synchronized (fetcher.defaultParams) {
                    // configCache is swapped under the defaultParams lock, the same lock
                    // RemoteConfigFetcher uses when replacing it; without fetcher storage only the
                    // in-memory cache is reset and no notification is sent.
                    fetcher.configCache = new JSONObject();
                }
                if (fetcher.storage != null) {
                    fetcher.storage.save(1002, "{}");
                    TaskExecutor.getInstance().execute(new NotifyConfigTask(fetcher.callback));
                }
            }
            // 触发本地监听回调
            TDRemoteConfigObservable.getInstance().notifyOnChangeAccount(params.client.reporter.appId,
                    templateCode, newUserId);
            // 拉取远程配置调用限制
            if (fetcher.isFetchTooFrequent()) {
                // This skips only this template's refetch; later templates are still handled in
                // this pass. The throttle check has already posted a retry message for 60 s later.
                continue;
            }
            // 重新获取最新配置
            String accountId = params.accountId;
            String distinctId = params.distinctId;
            String userId = newUserId;
            ConfigReporter reporter = params.client.reporter;
            String localUserId;
            // 校验 userId 是否过期
            if (reporter.storage != null) {
                // Expiry is in seconds: a stored 1700 with a current time of 1800 clears both keys
                // and sends an empty local user id, while -1 also sends empty. Because the top of
                // run() writes -1, this is empty unless key 1007 was set again in between.
                long timestamp = (Long) reporter.storage.get(1007);
                if (timestamp != -1L) {
                    if (System.currentTimeMillis() / 1000L > timestamp) {
                        if (reporter.storage != null) {
                            reporter.storage.save(1010, "");
                            reporter.storage.save(1007, -1L);
                        }
                        RemoteConfigLog.logInfo("local userId has expired and has been cleared");
                        localUserId = "";
                    } else {
                        localUserId = (String) reporter.storage.get(1010);
                    }
                } else {
                    localUserId = "";
                }
            } else {
                localUserId = "";
            }
            UserIdentity identity
                    = new UserIdentity(accountId, distinctId, userId, localUserId);
            // The fetcher is looked up again here, and the request carries the new account,
            // distinct and user ids.
            JSONObject body = RemoteConfigUtils.buildConfigRequest(params.client.context,
                    params.client.reporter.appId, params.client.reporter.getFetcher(templateCode), identity);
            params.client.fetch(templateCode, 1, body, true);
        }
    }
}
