/*
 * Base trigger that turns a rule's JSON parameters into an activation rule group and a valid time
 * period, then evaluates incoming event contexts against that group. The constructor creates every
 * list and the empty group before calling parseEvents, so a subclass override can add to them.
 * Parsing errors are printed and swallowed, which leaves a trigger holding whatever was parsed
 * before the failure. Each event entry that yields a RuleFactory rule becomes one unit group made
 * of an event-name match, optional property filters and that rule.
 */
package cn.thinkingdata.strategy.core.trigger;

import cn.thinkingdata.strategy.core.period.Period;
import cn.thinkingdata.strategy.core.period.PeriodFactory;
import cn.thinkingdata.strategy.core.task.StrategyTask;
import cn.thinkingdata.strategy.rules.api.RuleContext;
import cn.thinkingdata.strategy.rules.filters.contition.EQRule;
import cn.thinkingdata.strategy.rules.filters.factory.RuleFactory;
import cn.thinkingdata.strategy.rules.support.composite.ActivationRuleGroup;
import cn.thinkingdata.strategy.rules.support.composite.CompositeRule;
import cn.thinkingdata.strategy.rules.support.composite.UnitRuleGroup;
import cn.thinkingdata.strategy.utils.CommonUtils;
import cn.thinkingdata.strategy.utils.Logger2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 触发器基类：解析事件及其过滤条件，合并成激活规则组
 */
public abstract class TriggerBase implements Trigger {

    /**
     * 事件名称列表
     */
    public final ArrayList eventNames;
    /**
     * 事件 key 列表
     */
    public final ArrayList eventKeys;
    /**
     * 触发器内部不期望出现的事件列表
     */
    public final ArrayList blackList;
    /**
     * 对应的策略任务
     */
    public final StrategyTask task;
    /**
     * 触发器 id
     */
    public int triggerId;
    /**
     * 构造器解析出来的激活规则组
     */
    public ActivationRuleGroup rules;
    /**
     * 事件步骤顺序
     */
    public int sequence;
    /**
     * 有效事件时间区间
     */
    public Period period;
    /**
     * 事件属性集合
     */
    public ArrayList relationProps;
    public String taskName;

    /**
     * 解析事件
     */
    public void parseEvents(JSONObject rule) throws JSONException {
        // 事件参数
        JSONArray events = rule.optJSONArray("events");
        if (events != null) {
            // Entries that are not JSON objects are skipped; a missing eventName or key is
            // recorded as an empty string by optString.
            for (int i = 0, length = events.length(); i < length; i++) {
                JSONObject object = events.optJSONObject(i);
                if (object != null) {
                    String eventName = object.optString("eventName");
                    eventNames.add(eventName);
                    String key = object.optString("key");
                    // eventKeys 存储所有的key
                    eventKeys.add(key);

                    // 解析事件中的规则
                    Object rule1 = RuleFactory.createAnalyticsRule(object, this);
                    // An event is still listed in eventNames and eventKeys when RuleFactory
                    // returns null, so containsEvent reports it, but it adds no group to rules.
                    if (rule1 != null) {
                        // 合并所有的过滤器组（规则）
                        UnitRuleGroup unitRuleGroup = new UnitRuleGroup();

                        // 根据 relation 和 filts 构造属性过滤规则
                        CompositeRule relationRules = CommonUtils.buildFilterRule(object.optInt("relation"), object.optJSONArray("filts"), task.timeZoneOffset);

                        // 事件名（EQ）
                        JSONObject eventNameRule = new JSONObject();
                        eventNameRule.put("calcuSymbol", "C00");
                        eventNameRule.put("columnName", "#event_name");
                        eventNameRule.put("columnType", "varchar");

                        JSONArray ftv = new JSONArray();
                        ftv.put(eventName);
                        eventNameRule.put("ftv", ftv);

                        // The equality rule ties this unit group to its own event name, compared
                        // against the #event_name column.
                        unitRuleGroup.addRule(new EQRule(eventNameRule));

                        // 存在属性过滤规则时加入本过滤器组
                        if (null != relationRules) {
                            unitRuleGroup.addRule(relationRules);
                        }

                        unitRuleGroup.addRule(rule1);
                        // 将一个事件中的所有触发条件合并成一个 UnitRuleGroup, 添加到 ActivationRuleGroup 中
                        rules.addRule(unitRuleGroup);
                    }
                }
            }
        }
    }

    public TriggerBase(StrategyTask task, JSONObject ruleParams, int sequence, int triggerId) {
        this.sequence = sequence;
        eventNames = new ArrayList();
        eventKeys = new ArrayList();
        relationProps = new ArrayList();
        blackList = new ArrayList();
        this.task = task;
        // taskName holds the task's pushSource; WindowBlackListTrigger writes it into stored event
        // records as clientUid.
        this.taskName = task.pushSource;
        this.triggerId = triggerId;
        // Lists and rules must exist before parseEvents runs, because the call reads and fills
        // them, including from subclass overrides that execute before the subclass's own
        // constructor body.
        rules = new ActivationRuleGroup();
        // 有效时间区间
        period = PeriodFactory.createPeriod(ruleParams, task.timeZoneOffset);

        // 解析参数
        try {
            // The period is built before parsing, so a parse failure still leaves the period in
            // place.
            parseEvents(ruleParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean containsEvent(String eventName) {
        return eventNames.contains(eventName);
    }

    /**
     * 执行规则
     */
    public final boolean evaluateRules(RuleContext context) {
        // Logs bracket the evaluation with the trigger id so a result can be matched to its
        // trigger.
        Logger2.log("TriggerID：" + triggerId + "------start trigger rules------");
        boolean result = rules.evaluate(context);
        Logger2.log("TriggerID：" + triggerId + "------end trigger rules------result is " + result);
        return result;
    }
}
