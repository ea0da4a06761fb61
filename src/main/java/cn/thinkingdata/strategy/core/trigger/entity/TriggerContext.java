/*
 * Mutable per-check state: appId, taskId and pushSource are fixed at construction, while group id,
 * status, trigger time and audience key are public fields left at defaults until set.
 */
package cn.thinkingdata.strategy.core.trigger.entity;

import java.util.Date;

/**
 * 任务一次触发判断的状态
 */
public final class TriggerContext {
    public final String appId;
    public final String taskId;
    public final String pushSource;
    public String experimentGroupId;
    public int status;
    public Date triggerTime;
    public String audienceKey;

    public TriggerContext(String appId, String taskId, String pushSource) {
        this.appId = appId;
        this.taskId = taskId;
        this.pushSource = pushSource;
    }
}
