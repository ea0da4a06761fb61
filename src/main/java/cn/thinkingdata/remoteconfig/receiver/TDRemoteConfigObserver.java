/*
 * Callbacks receive the appId, template code and user id of the instance the event concerns.
 */
package cn.thinkingdata.remoteconfig.receiver;

/**
 * 远程配置生效及账号切换监听
 */
public interface TDRemoteConfigObserver {
    void onConfigApplySuccess(String appId, String templateCode, String userId);

    void onChangeAccount(String appId, String templateCode, String userId);
}
