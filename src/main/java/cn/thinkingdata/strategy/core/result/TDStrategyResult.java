/*
 * Result handed to trigger listeners; appId, taskId and channelMsgType are fixed by the
 * constructor, while content, pushId, userParams and opsProperties are public and start null.
 */
package cn.thinkingdata.strategy.core.result;

import org.json.JSONObject;

/**
 * 策略触发结果
 */
public class TDStrategyResult {
    public final String appId;
    public final String taskId;
    public final String channelMsgType;
    public JSONObject content;
    public String pushId;
    public JSONObject userParams;
    public JSONObject opsProperties;

    public TDStrategyResult(String appId, String taskId, String channelMsgType) {
        this.appId = appId;
        this.taskId = taskId;
        this.channelMsgType = channelMsgType;
    }
}
