/*
 * Plain settings holder read by ConfigReporter.updateSettings and TaskScheduler.addSettings; its
 * fields are public and read directly.
 */
package cn.thinkingdata.remoteconfig;

import org.json.JSONObject;

/**
 * 远程配置初始化配置
 */
public class TDRemoteConfigSettings {
    public enum TDRemoteConfigMode {
        NORMAL,
        DEBUG
    }

    public String appId;
    public String serverUrl;
    public String templateCode;
    /**
     * DEBUG makes TaskScheduler put the template on its debug timer, which fetches on every tick.
     */
    public TDRemoteConfigMode mode = TDRemoteConfigMode.NORMAL;
    private JSONObject customFetchParams;

    public JSONObject getCustomFetchParams() {
        return customFetchParams;
    }

    public void setCustomFetchParams(JSONObject customFetchParams) {
        this.customFetchParams = customFetchParams;
    }
}
