/*
 * Filters remote config callbacks to the td_strategy template and passes the app and user ids to
 * StrategyTaskManager, whose handlers queue the work; other templates are ignored.
 */
package cn.thinkingdata.strategy.receiver;

import cn.thinkingdata.remoteconfig.receiver.TDRemoteConfigObserver;
import cn.thinkingdata.strategy.core.task.StrategyTaskManager;

/**
 * 远程配置监听：td_strategy 模板生效时同步任务，切换账号时换用该用户的任务
 */
public final class StrategyRemoteConfigObserver implements TDRemoteConfigObserver {
    @Override
    public void onConfigApplySuccess(String appId, String templateCode, String userId) {
        // Calling equals on the constant means a null templateCode simply fails the check.
        if (StrategyTaskManager.TEMPLATE.equals(templateCode)) {
            StrategyTaskManager.onConfigApplied(appId, userId);
        }
    }

    @Override
    public void onChangeAccount(String appId, String templateCode, String userId) {
        if (StrategyTaskManager.TEMPLATE.equals(templateCode)) {
            StrategyTaskManager.onUserChanged(appId, userId);
        }
    }
}
