/*
 * Reads a task JSON's experiment data: the group id assigned to the user and, when an experiment
 * object is present, its flags, type and time window.
 */
package cn.thinkingdata.strategy.core.exp;

import android.text.TextUtils;

import cn.thinkingdata.strategy.core.trigger.entity.TriggerContext;
import cn.thinkingdata.strategy.utils.CommonUtils;

import org.json.JSONObject;

/**
 * 实验与分组：任务 JSON 中的 expGroupId 为服务端分配给该用户的组，experiment 为实验的开关、类型和起止时间
 */
public final class Experiment {
    public final String groupId;
    public boolean enabled;
    public boolean paused;
    public int type;
    public long startTime;
    public long endTime;

    public Experiment(JSONObject json, double tz) {
        groupId = json.optString("expGroupId");
        JSONObject exp = json.optJSONObject("experiment");
        // Without an experiment object the flags stay false, type stays 0 and both times stay 0.
        if (exp != null) {
            enabled = exp.optBoolean("enabled");
            paused = exp.optBoolean("paused");
            type = exp.optInt("type");
            // The window is read in the task's timezone offset tz; 0 and Long.MAX_VALUE are passed
            // as defaults, which leave that end unbounded.
            startTime = CommonUtils.parseDate(exp.optString("startTime"), "yyyy-MM-dd HH:mm:ss", tz, 0L);
            endTime = CommonUtils.parseDate(exp.optString("endTime"), "yyyy-MM-dd HH:mm:ss", tz, Long.MAX_VALUE);
        }
    }

    /** The user is in the experiment when the server placed them in a group. */
    public boolean matches(TriggerContext context) {
        // The context and the enabled, paused and time fields are not consulted here; only a
        // non-empty group id counts.
        return !TextUtils.isEmpty(groupId);
    }
}
