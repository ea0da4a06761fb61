/*
 * Parsed fetch response; TDRemoteConfigCore.fetch treats code 0 as success and logs msg for any
 * other code.
 */
package cn.thinkingdata.remoteconfig.model;

import org.json.JSONObject;

/**
 * 远程配置拉取结果
 */
public class RemoteConfigResult {
    public int code;
    public String msg;
    /** 服务端时间戳 */
    public long timestamp;
    /** 解压后的 data */
    public JSONObject body;
}
