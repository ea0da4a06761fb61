/*
 * Plain mutable settings object: appId and serverUrl come from the constructor, and mode starts as
 * NORMAL until a caller changes it.
 */
package cn.thinkingdata.strategy;

/**
 * 策略 SDK 初始化配置
 */
public class TDStrategySettings {
    public String appId;
    public String serverUrl;
    public TDStrategy.TDStrategyMode mode = TDStrategy.TDStrategyMode.NORMAL;

    public TDStrategySettings(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }
}
