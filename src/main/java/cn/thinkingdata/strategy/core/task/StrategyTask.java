/*
 * Holds one push task parsed from server JSON and exposes its checks: matchesEvent,
 * isWithinPeriod, isInExperiment, checkTriggers and matchesAudience, with result building the push
 * content. The constructor runs the init steps in a fixed order, and a failure in any of them
 * marks the task so that matchesEvent rejects it. A single TriggerContext, created in
 * initBasicInfo, is shared state: isInExperiment writes the group id and may save an ended status,
 * checkTriggers writes the trigger time and matchesAudience writes the audience key.
 * StrategyResultBuilder later reads the group id and the trigger time into its receipt properties.
 */
package cn.thinkingdata.strategy.core.task;

import cn.thinkingdata.strategy.core.audience.TargetAudience;
import cn.thinkingdata.strategy.core.exp.Experiment;
import cn.thinkingdata.strategy.core.frequency.ChannelTouchLimit;
import cn.thinkingdata.strategy.core.frequency.TaskFrequencyLimit;
import cn.thinkingdata.strategy.core.period.PeriodParams;
import cn.thinkingdata.strategy.core.period.PeriodSchedule;
import cn.thinkingdata.strategy.core.result.StrategyResultBuilder;
import cn.thinkingdata.strategy.core.trigger.SimpleTrigger;
import cn.thinkingdata.strategy.core.trigger.Trigger;
import cn.thinkingdata.strategy.core.trigger.TriggerBase;
import cn.thinkingdata.strategy.core.trigger.WindowBlackListTrigger;
import cn.thinkingdata.strategy.core.trigger.entity.TriggerContext;
import cn.thinkingdata.strategy.rules.api.RuleContext;
import cn.thinkingdata.strategy.utils.CommonUtils;
import cn.thinkingdata.strategy.utils.Logger2;
import cn.thinkingdata.strategy.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精细化运营推送任务
 */
public final class StrategyTask {
    public String appId;

    public String projectId;

    public String pushSource;

    public String taskId;
    public String channelId;
    public String channelMsgType;

    public long currentVersion;

    public double timeZoneOffset;

    /**
     * pushMode is passed to CommonUtils.isForceTrigger. A forced mode skips both trigger
     * evaluation and the validity period check.
     */
    public int pushMode;
    // 事件超时时间
    public long eventTimeout;

    // 有效期
    public PeriodSchedule period;

    // 推送内容
    public StrategyResultBuilder result;

    //人群
    public TargetAudience audience;

    // 局部频次控制
    public TaskFrequencyLimit frequencyLimit;

    // 全局频次控制
    public ChannelTouchLimit frequencyCounter;

    public TriggerContext triggerContext;

    // 实验组，注意，若为null，说明无需考虑实验组
    public Experiment experiment;

    // 触发条件
    public final ArrayList triggers = new ArrayList<>();

    // 初始化未完成时为true，任务不再参与匹配
    private boolean initFailed;

    /**
     * 是否命中目标事件
     */
    public final boolean matchesEvent(String eventName) {
        // A task whose init did not complete never matches. Otherwise the first preset event
        // name always counts as a target, without asking any trigger.
        if (initFailed) {
            return false;
        }
        boolean flag = false;
        // 预置的首个事件直接视为目标事件
        if (TimeUtils.PRESET_EVENT_NAMES[0].equals(eventName)) {
            return true;
        }
        // A single trigger listing the event is enough. The scan stops at the first one, and the
        // log line is written only on a hit.
        for (Trigger triggerConfig : (ArrayList<Trigger>) triggers) {
            if (triggerConfig.containsEvent(eventName)) {
                flag = true;
                break;
            }
        }
        //如果存在才打印日志
        if (flag) {
            Logger2.log("Task (" + taskId + ") contains target event");
        }

        return flag;
    }



    /**
     *  为了灵动标签
     */
    public final String getAudienceKey() {
        // The value returned here becomes the result's pushId and the trigger context's audience
        // key.
        if (audience == null) {
            return "";
        }
        return audience.resolvePushId(null);
    }

    /**
     * 是否在实验组中
     */
    public final boolean isInExperiment() {
        // 无实验时视为满足
        if (experiment == null) {
            return true;
        }

        // The group id is written to the trigger context before any check, so it is recorded even
        // when the task ends up outside the experiment. A disabled or paused experiment leaves the
        // result true.
        boolean isInExperiment = true;
        triggerContext.experimentGroupId = experiment.groupId;
        if (experiment.enabled && !experiment.paused) {
            if (experiment.matches(triggerContext)) {
                long currentTime = TimeUtils.currentTimeMillis();
                // Type 1 accepts only times inside the inclusive start-to-end window. Type 2 also
                // rejects times outside that window, but past the end it first sets the context
                // status to 10 and saves the context through TimeUtils. Any other type, or a
                // context the experiment does not match, is rejected.
                if (experiment.type == 1) {
                    isInExperiment = currentTime >= experiment.startTime && currentTime <= experiment.endTime;
                } else if (experiment.type == 2) {
                    if (currentTime < experiment.startTime) {
                        Logger2.log("Exp type: " + experiment.type + " is less than start time");
                        isInExperiment = false;
                    } else if (currentTime > experiment.endTime) {
                        triggerContext.status = 10;
                        TimeUtils.saveTriggerContext(triggerContext);
                        isInExperiment = false;
                    } else {
                        isInExperiment = true;
                    }
                } else {
                    isInExperiment = false;
                }
            } else {
                isInExperiment = false;
            }
        }
        return isInExperiment;
    }


    /**
     * 初始化人群规则
     */
    public final void initAudience(JSONObject jsonObject) {
        boolean isTargetUser = jsonObject.optBoolean("isTargetUser");
        String clientQpStr = jsonObject.optString("clientQp");
        JSONObject clientQp = null;
        try {
            // clientQp arrives as a JSON string. A missing value gives an empty string, which
            // fails to parse, so the audience then gets an empty rule object.
            clientQp = new JSONObject(clientQpStr);
        } catch (JSONException e) {
            clientQp = new JSONObject();
        }
        String visitorId = jsonObject.optString("pushId");
        audience = new TargetAudience(this, isTargetUser, clientQp, visitorId);
    }

    /**
     * 构造推送任务基本信息对象
     */
    public final void initBasicInfo(JSONObject json) {
        this.taskId = json.optString("taskId");
        this.projectId = json.optString("projectId");

        // appId and pushSource are set by the constructor before this method runs, and taskId is
        // set just above, so the context is built with all three.
        this.triggerContext = new TriggerContext(this.appId, this.taskId, this.pushSource);
        this.timeZoneOffset = json.optDouble("tzOffset");
        this.currentVersion = json.optLong("currentVersion");
        this.channelMsgType = json.optString("channelMsgType");
        this.channelId = json.optString("channelId");

        // pushMode defaults to 1, and eventTimeout defaults to 5000 when absent.
        this.pushMode = json.optInt("pushMode", 1);

        String taskStartDate = json.optString("startDate");
        String taskEndDate = json.optString("endDate");

        this.eventTimeout = json.optLong("eventTimeout", 5000);

        // The start and end date strings are read in the yyyy-MM-dd HH:mm:ss format with the
        // task's time zone offset. They form the task's own validity schedule in period.
        PeriodParams periodParams = new PeriodParams();
        periodParams.startDate = taskStartDate;
        periodParams.endDate = taskEndDate;
        periodParams.timeZoneOffset = timeZoneOffset;
        periodParams.dateFormat = "yyyy-MM-dd HH:mm:ss";

        //有效期
        this.period = new PeriodSchedule(periodParams);

    }

    /**
     * 初始化实验和分组
     */
    public final void initExperiment(JSONObject json) {
        //实验和分组
        this.experiment = new Experiment(json, timeZoneOffset);
    }

    /**
     * 初始化频次限制相关信息
     */
    public final void initFrequency(JSONObject json) {

        //局部频次控制
        this.frequencyLimit = new TaskFrequencyLimit(this, json);

        //全局频次控制
        this.frequencyCounter = new ChannelTouchLimit(this, json);

    }

    /**
     * 构造触发条件
     */
    public final void initTriggers(JSONObject json) {
        // triggerRule holds a JSON array as a string. If it does not parse, the task keeps no
        // triggers, and checkTriggers can then pass only through a forced pushMode.
        String triggerConfig = json.optString("triggerRule");
        JSONArray triggerConfigs = null;
        try {
            triggerConfigs = new JSONArray(triggerConfig);
        } catch (Exception e) {
        }

        if (triggerConfigs == null) {
            return;
        }
        for (int i = 0; i < triggerConfigs.length(); i++) {
            JSONObject itemTriggerConfig = triggerConfigs.optJSONObject(i);
            if (itemTriggerConfig == null) {
                continue;
            }

            int eventTriggerType = itemTriggerConfig.optInt("eventTriggerType");
            int triggerCaliberType = itemTriggerConfig.optInt("eventTriggerCaliberType");

            TriggerBase trigger = null;
            // Type 1 builds a WindowBlackListTrigger and type 3 builds a SimpleTrigger. Other
            // types and non-object entries are skipped. The index passed is the position in the
            // parsed array, so it counts skipped entries too.
            switch (eventTriggerType) {
                case 1:
                    trigger = new WindowBlackListTrigger(this, itemTriggerConfig, triggerCaliberType, i);
                    break;
                case 3:
                    trigger = new SimpleTrigger(this, itemTriggerConfig, triggerCaliberType, i);

                    break;
            }

            if (trigger != null) {
                this.triggers.add(trigger);
            }
        }
    }

    /**
     * 构造内容数据
     */
    public final void initResult(JSONObject json) {
        this.result = new StrategyResultBuilder(this, json);
    }

    public StrategyTask(String appId, String pushSource, JSONObject json) {
        // appId and pushSource are assigned outside the try, so they hold values even on a failed
        // task.
        this.appId = appId;
        this.pushSource = pushSource;
        try {
            // Order matters: initBasicInfo sets triggerContext and timeZoneOffset, which later
            // steps use. An exception stops the remaining steps and leaves their fields null; the
            // task is then marked as failed and never matches.
            initBasicInfo(json);
            initTriggers(json);
            initAudience(json);
            initExperiment(json);
            initFrequency(json);
            initResult(json);
        } catch (Exception e) {
            initFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * 检查 triggers 的条件是否满足
     */
    public final boolean checkTriggers(RuleContext storage) {
        boolean flag = false;
        // 强制触发时默认满足trigger的条件

        boolean forceTrigger = CommonUtils.isForceTrigger(this.pushMode);
        // With no triggers and no forced mode, the result is false. Triggers combine with OR: the
        // first one whose evaluate returns true ends the loop.
        flag = forceTrigger;
        // 否则校验trigger
        if (!flag) {
            for (Trigger triggerConfig : (ArrayList<Trigger>) triggers) {
                if (triggerConfig.evaluate(storage)) {
                    flag = true;
                    break;
                }
            }
        }

        // Only a passing check records the trigger time, which buildResult later formats into
        // ops_trigger_time.
        if (flag) {
            triggerContext.triggerTime = new Date(TimeUtils.currentTimeMillis());
        }

        return flag;
    }




    /**
     * 计算有效期内人群
     */
    public final boolean matchesAudience(RuleContext storage) {
        // A task without an audience never matches. On a match, the audience key is copied into
        // the trigger context for the later result building.
        boolean flag = false;
        if (audience == null) {
            flag = false;
        } else {

            flag = audience.matchAudience(storage);
            if (flag) {
                triggerContext.audienceKey = getAudienceKey();
            }
        }

        return flag;
    }


    /**
     * 任务是否满足有效期
     */
    public final boolean isWithinPeriod() {
        // A forced push mode bypasses the validity period. Otherwise the task passes only if a
        // period exists and its isFixedRange reports true, and a failure is logged with the task
        // id.
        boolean forceTrigger = CommonUtils.isForceTrigger(this.pushMode);
        if (forceTrigger) {
            return true;
        }
        boolean flag = this.period != null && this.period.isFixedRange();
        //如果存在才打印日志
        if (!flag) {
            Logger2.log("Task (" + taskId + ") is not in the validity period");
        }
        return flag;
    }
}
