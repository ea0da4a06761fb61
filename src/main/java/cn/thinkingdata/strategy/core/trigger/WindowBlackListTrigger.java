/*
 * Trigger that extends the base event rules with an optional lookback window, a list of related
 * event properties and a blacklist of events. Parsing runs inside the base constructor through the
 * overridden parseEvents: first the normal events, then the window, properties and blacklist. At
 * evaluation a blacklisted event is checked only against its own rule group and, on a match,
 * stored in the strategy database as an event record, while the trigger reports no hit; every
 * other event goes through the base rules.
 */
package cn.thinkingdata.strategy.core.trigger;

import android.text.TextUtils;
import android.util.Pair;

import cn.thinkingdata.strategy.core.period.LookbackPeriod;
import cn.thinkingdata.strategy.core.period.Period;
import cn.thinkingdata.strategy.core.period.PeriodConfig;
import cn.thinkingdata.strategy.core.period.PeriodFactory;
import cn.thinkingdata.strategy.core.period.PeriodParams;
import cn.thinkingdata.strategy.core.task.StrategyTask;
import cn.thinkingdata.strategy.core.trigger.entity.TriggerProperty;
import cn.thinkingdata.strategy.rules.api.RuleContext;
import cn.thinkingdata.strategy.rules.filters.contition.EQRule;
import cn.thinkingdata.strategy.rules.support.composite.ActivationRuleGroup;
import cn.thinkingdata.strategy.rules.support.composite.CompositeRule;
import cn.thinkingdata.strategy.rules.support.composite.UnitRuleGroup;
import cn.thinkingdata.strategy.storage.db.EventRecord;
import cn.thinkingdata.strategy.storage.db.StrategyDatabase;
import cn.thinkingdata.strategy.utils.CommonUtils;
import cn.thinkingdata.strategy.utils.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带回落窗口和黑名单事件的触发器
 */
public final class WindowBlackListTrigger extends TriggerBase {
    // 回落窗口
    public PeriodConfig window;
    /**
     * 回落型黑名单的规则组，只是对应黑名单中的规则
     */
    public ActivationRuleGroup blackListRules;

    /**
     * Reports true for blacklisted names as well as trigger events, matching the blacklist branch
     * in evaluate.
     */
    @Override
    public final boolean containsEvent(String eventName) {
        return eventNames.contains(eventName) || blackList.contains(eventName);
    }

    /**
     * 解析规则
     */
    @Override
    public final void parseEvents(JSONObject rule) throws JSONException {

        // Base parsing fills eventNames, eventKeys and rules first; this override runs during the
        // base constructor, so window and blackListRules get their values then and must stay
        // without field initializers, which would run afterwards and reset them.
        super.parseEvents(rule);

        int window = rule.optInt("windowGap");
        int unitCalendar = PeriodFactory.parseTimeUnit(rule.optString("windowGapTimeUnit"));

        // The window exists only for a positive gap and a unit that parses to non-zero; for
        // example windowGap 3 with such a unit gives count 3, while windowGap 0 leaves window null
        // and getPeriod falls back to the plain period.
        if (window > 0 && unitCalendar != 0) {
            this.window = new PeriodConfig();
            this.window.count = window;
            this.window.unit = unitCalendar;
        }

        // 事件属性
        JSONArray rProps = rule.optJSONArray("relationProps");
        if (null != rProps) {
            for (int i = 0, length = rProps.length(); i < length; i++) {
                JSONObject relationProp = rProps.optJSONObject(i);
                if (relationProp != null) {
                    String columnName = relationProp.optString("columnName");
                    String columnType = relationProp.optString("columnType");
                    // Only properties with both a column name and a column type are kept, as
                    // TriggerProperty entries in relationProps.
                    if (!TextUtils.isEmpty(columnName) && !TextUtils.isEmpty(columnType)) {
                        TriggerProperty obj = new TriggerProperty();
                        obj.name = columnName;
                        obj.type = columnType;
                        relationProps.add(obj);
                    }
                }
            }
        }

        JSONArray blacklist = rule.optJSONArray("blackList");
        if (null != blacklist) {
            // 黑名单规则组
            this.blackListRules = new ActivationRuleGroup();
            // 事件数组
            for (int i = 0, length = blacklist.length(); i < length; i++) {
                JSONObject object = blacklist.optJSONObject(i);
                if (object != null) {
                    String eventName = object.optString("eventName");
                    // blackList 中存储事件名称
                    blackList.add(eventName);
                    // 解析事件中的规则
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

                    // Unlike a normal event, a blacklist group has no RuleFactory rule, just the
                    // event-name match and optional property filters.
                    unitRuleGroup.addRule(new EQRule(eventNameRule));

                    // 存在属性过滤规则时加入本过滤器组
                    if (null != relationRules) {
                        unitRuleGroup.addRule(relationRules);
                    }

                    blackListRules.addRule(unitRuleGroup);
                }
            }
        }
    }

    public WindowBlackListTrigger(StrategyTask task, JSONObject ruleParams, int sequence, int triggerId) {
        super(task, ruleParams, sequence, triggerId);
    }

    @Override
    public final Period getPeriod() {
        if (null == period) {
            return null;
        }
        // A new LookbackPeriod is built on every call from the base period's current start and end
        // plus the window configuration.
        if (window == null) {
            // 假如没有回滚窗口
            return period;
        } else {
            // 回滚窗口时间区间
            Pair pair = period.getTimeRange();
            PeriodParams params = new PeriodParams();
            params.startTime = (Long) pair.first;
            params.endTime = (Long) pair.second;
            return new LookbackPeriod(params, window);
        }

    }

    @Override
    public final boolean evaluate(RuleContext context) {
        Object eventName = context.getFact("#event_name");
        // 假如命中黑名单
        if (null != eventName && blackList.contains(eventName.toString())) {
            Logger2.log("BlackList Event:" + eventName + "------start trigger rules------");
            boolean result = blackListRules.evaluate(context);
            Logger2.log("BlackList Event:" + eventName + "------end trigger rules------result is " + result);
            // 假如匹配成功，然后才记录事件
            if (result) {
                // 直接插入数据库
                EventRecord mEventRecord = new EventRecord();
                mEventRecord.appId = task.appId;
                mEventRecord.clientUid = taskName;
                mEventRecord.taskId = task.taskId;
                mEventRecord.key = eventName.toString();
                mEventRecord.triggerId = triggerId;
                mEventRecord.num = 1.0;
                // Each matching blacklist event is stored with num 1.0, keyed by its event name,
                // the task and this trigger id.
                StrategyDatabase.getInstance().insertEvent(mEventRecord);
            }
            // A blacklist event never fires the trigger, whether or not it matched.
            return false;
        }
        return evaluateRules(context);
    }
}
