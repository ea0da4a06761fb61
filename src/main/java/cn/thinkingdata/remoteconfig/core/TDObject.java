/*
 * Wraps a (fetched, default) pair as returned by TDRemoteConfigCore.getData and flattens it into a
 * single JSON object.
 */
package cn.thinkingdata.remoteconfig.core;

import android.util.Pair;

import cn.thinkingdata.remoteconfig.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 远程配置读取结果：拉取到的配置优先，缺失的键取默认值
 */
public final class TDObject {
    private final Pair pair;

    public TDObject(Pair pair) {
        this.pair = pair;
    }

    public JSONObject toJSONObject() {
        JSONObject result = new JSONObject();
        if (pair != null) {
            try {
                // Defaults are copied first and fetched values second, so a key present in both
                // ends with the fetched value; a null pair gives an empty object.
                JsonUtils.copyJsonInto((JSONObject) pair.second, result);
                JsonUtils.copyJsonInto((JSONObject) pair.first, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
