/*
 * Routes analytics callbacks: each tracked event goes to StrategyTaskManager.onEvent, while login
 * and logout become an account change on that appId's remote config client.
 */
package cn.thinkingdata.strategy.receiver;

import cn.thinkingdata.core.receiver.TDAnalyticsObserver;
import cn.thinkingdata.remoteconfig.core.AccountChangeContext;
import cn.thinkingdata.remoteconfig.core.AccountChangeTask;
import cn.thinkingdata.remoteconfig.core.RemoteConfigClient;
import cn.thinkingdata.remoteconfig.task.TaskExecutor;
import cn.thinkingdata.strategy.core.task.StrategyTaskManager;

import org.json.JSONObject;

/**
 * 埋点数据监听：事件交给该 appId 的任务管理器；登录/登出切换远程配置的用户（登录用账号 ID，登出用访客 ID）
 */
public final class StrategyAnalyticsObserver implements TDAnalyticsObserver {
    @Override
    public void onTrack(String appId, JSONObject event) {
        StrategyTaskManager.onEvent(appId, event);
    }

    @Override
    public void onLogin(String appId, String accountId, String distinctId) {
        // On login the account id doubles as the remote config user id.
        changeAccount(appId, accountId, distinctId, accountId);
    }

    @Override
    public void onLogout(String appId, String distinctId) {
        // Logout sends an empty account id and uses the distinct id as the user id.
        changeAccount(appId, "", distinctId, distinctId);
    }

    private void changeAccount(String appId, String accountId, String distinctId, String userId) {
        // With no client registered for the appId the account change is dropped.
        RemoteConfigClient client = RemoteConfigClient.getClient(appId);
        if (client != null) {
            // Submitted to the remote config TaskExecutor rather than the strategy executor, so it
            // runs asynchronously to this callback.
            TaskExecutor.getInstance().submit(new AccountChangeTask(new AccountChangeContext(client, accountId, distinctId), userId));
        }
    }
}
