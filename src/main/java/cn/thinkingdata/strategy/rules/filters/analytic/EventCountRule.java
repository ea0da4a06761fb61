/*
 * Decides whether a trigger has collected enough matching events in its current period window,
 * using stored event records as a running tally. when() reads the trigger's relation properties
 * from the incoming context and queries stored records for the trigger inside the window's time
 * range. It sums the num of the records whose key and relation properties match, and compares that
 * sum with the target. The current event's own amount and the comparison come from
 * getPropertyCount and isMeetCondition, which subclasses override along with getQuota. When the
 * target is met, the records that were counted are deleted. When it is not, the current event is
 * stored as a new record so later calls count it.
 */
package cn.thinkingdata.strategy.rules.filters.analytic;

import android.text.TextUtils;
import android.util.Pair;

import cn.thinkingdata.strategy.core.period.PeriodWindow;
import cn.thinkingdata.strategy.core.trigger.TriggerBase;
import cn.thinkingdata.strategy.core.trigger.entity.TriggerProperty;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.Priority;
import cn.thinkingdata.strategy.rules.annotation.RuleDefinition;
import cn.thinkingdata.strategy.rules.api.RuleContext;
import cn.thinkingdata.strategy.rules.filters.contition.EQRule;
import cn.thinkingdata.strategy.rules.support.composite.UnitRuleGroup;
import cn.thinkingdata.strategy.storage.db.EventRecord;
import cn.thinkingdata.strategy.storage.db.StrategyDatabase;
import cn.thinkingdata.strategy.utils.CommonUtils;
import cn.thinkingdata.strategy.utils.Logger2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as rule A200; PropertySumCountRule reuses this whole counting flow by overriding the
 * three hooks.
 */
@RuleDefinition(name = "A200", description = "总次数")
public class EventCountRule {
    /**
     * Key that a stored record must carry to be counted. It is also written onto new records and,
     * when the trigger's sequence is 0, used to delete records.
     */
    private String key;
    /**
     * Target the total is compared with; optInt makes it 0 when absent, and with the default >=
     * test any non-negative total then meets it.
     */
    private int num;
    /**
     * Only used in log messages here.
     */
    private String eventName;
    private final TriggerBase triggerRule;

    /**
     * Returns false when there is no period window, when a relation property can't be converted,
     * when the subclass reports no amount, or on any exception. Database changes happen only after
     * these checks pass.
     */
    @Condition
    public boolean when(RuleContext context) {
        try {
            PeriodWindow window = triggerRule.getPeriod();
            if (window == null) return false;
            Pair<Boolean, JSONObject> propResult = getRelationProperties(context);
            if (!propResult.first) {
                return false;
            }
            // Start and end of the current window; the same pair drives both the log line and the
            // query.
            Pair<Long, Long> rangeResult = window.getTimeRange();

            // The record serves twice: first as the query filter (app, client, task, trigger),
            // then, if the target is not met, as the row inserted for the current event.
            EventRecord eventRecord = new EventRecord();
            eventRecord.appId = triggerRule.task.appId;
            eventRecord.clientUid = triggerRule.taskName;
            eventRecord.taskId = triggerRule.task.taskId;
            eventRecord.triggerId = triggerRule.triggerId;

            Logger2.log("EventName：" + eventName + " Start ：" + CommonUtils.formatTime(rangeResult.first) + " End ：" + CommonUtils.formatTime(rangeResult.second));
            List<EventRecord> recordList = StrategyDatabase.getInstance().queryEvents(eventRecord, rangeResult.first, rangeResult.second);
            Pair<Double, List<String>> result = getEventCount(recordList, propResult.second);

            // Double.MIN_VALUE is the smallest positive double and is used as a "no value" marker,
            // returned by PropertySumCountRule when it finds no numeric amount; the base class
            // always returns 1.
            double propertyCount = getPropertyCount(context);
            if (propertyCount == Double.MIN_VALUE) {
                return false;
            }
            double triggerCount = result.first;
            // The current event is counted only when the trigger's period is enabled. Example:
            // stored nums 2 and 3 with current amount 1 give 6 when enabled, 5 when not.
            if(triggerRule.period != null && triggerRule.period.isEnabled()) {
                triggerCount += propertyCount;
            }

            Logger2.log("EventName："+ eventName + getQuota() + " Trigger Count："+ triggerCount + " Target Count：" + num);

            if (isMeetCondition(triggerCount, num)) {
                // Removes exactly the records that made up the total. With sequence 0 it also
                // deletes by this key and the trigger's event keys.
                StrategyDatabase.getInstance().deleteEventsByIds(result.second);
                if (triggerRule.sequence == 0) {
                    StrategyDatabase.getInstance().deleteEventsByKey(key, triggerRule.eventKeys);
                }
                return true;
            } else {
                // Stores the current amount and relation properties as JSON so getEventCount and
                // isRelationEq can match this event on later calls.
                eventRecord.key = key;
                eventRecord.num = propertyCount;
                eventRecord.event = propResult.second.toString();
                StrategyDatabase.getInstance().insertEvent(eventRecord);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Default test is "total at least target"; PropertySumCountRule swaps in a configurable
     * operator.
     */
    public boolean isMeetCondition(double a, double b) {
        return a >= b;
    }

    /**
     * Amount the current event contributes; the base rule counts every event as 1.
     */
    public double getPropertyCount(RuleContext context) {
        return 1;
    }

    /**
     * The opt getters turn missing fields into an empty string or 0 instead of throwing.
     */
    public EventCountRule(JSONObject rule, TriggerBase triggerRule) {
        this.triggerRule = triggerRule;
        try {
            key = rule.optString("key");
            num = rule.optInt("num");
            eventName = rule.optString("eventName");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the records in the order the query returned them, summing num and collecting ids of
     * those matching key and properties. A non-matching record whose key is on the trigger's
     * blacklist stops the walk. Example: records (k,1), (k,2), (b,1), (k,4) with b blacklisted
     * give sum 3 and two ids.
     */
    private Pair<Double, List<String>> getEventCount(List<EventRecord> list, JSONObject properties) {
        double sum = 0;
        List<String> idList = new ArrayList<>();
        for (EventRecord record : list) {
            if (TextUtils.equals(record.key, key) && isRelationEq(properties, record.event)) {
                // Ids are kept as strings because deleteEventsByIds takes them in that form.
                idList.add(record.id + "");
                sum += record.num;
            } else if (triggerRule.blackList.contains(record.key)) {
                break;
            }
        }
        return new Pair<>(sum, idList);
    }

    /**
     * Builds a JSON object of the trigger's relation properties taken from the context and
     * converted by declared type. Properties absent from the context are skipped. Any conversion
     * or cast failure turns the whole result into (false, null), which makes when() stop.
     */
    private Pair<Boolean, JSONObject> getRelationProperties(RuleContext context) {
        JSONObject properties = new JSONObject();
        for (TriggerProperty tp : (ArrayList<TriggerProperty>) triggerRule.relationProps) {
            Object property = context.get(tp.name);
            if (property == null) {
                continue; //relation attribute can not be null
            }

            try {
                switch (tp.type) {
                    // Parsing the string form lets an Integer 5 or the text "5" both become Long
                    // 5.
                    case "bigint":
                        property = Long.parseLong(property.toString());
                        properties.put(tp.name, property);
                        break;
                    case "varchar":
                    case "timestamp":
                        // A plain cast: a value that is not already a String throws here and fails
                        // the whole lookup; the decimal case behaves the same with BigDecimal.
                        property = (String) property;
                        properties.put(tp.name, property);
                        break;
                    case "integer":
                        property = Integer.parseInt(property.toString());
                        properties.put(tp.name, property);
                        break;
                    case "double":
                        property = Double.parseDouble(property.toString());
                        properties.put(tp.name, property);
                        break;
                    case "decimal":
                        property = (BigDecimal) property;
                        properties.put(tp.name, property);
                        break;
                    // Unknown types are stored unchanged.
                    default:
                        properties.put(tp.name, property);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair<>(false, null);
            }
        }
        return new Pair<>(true, properties);
    }

    /**
     * Compares the current properties with one stored record's JSON. It adds one EQRule per
     * present property to a group and evaluates the group against a context of the current values.
     */
    private boolean isRelationEq(JSONObject source, String target) {
        // Without relation properties, every record with the right key matches.
        if (triggerRule.relationProps.size() == 0) {
            return true;
        }
        // Empty stored JSON matches only an empty current set; otherwise parsing the empty text
        // throws JSONException and the result is false.
        if (TextUtils.isEmpty(target) && source.length() == 0) {
            return true;
        }
        try {
            JSONObject targetJson = new JSONObject(target);
            // Different property counts never match, e.g. a record stored while one property was
            // missing from its event.
            if (source.length() != targetJson.length()) {
                return false;
            }
            UnitRuleGroup group = new UnitRuleGroup();
            RuleContext context = new RuleContext();
            for (TriggerProperty tp : (ArrayList<TriggerProperty>) triggerRule.relationProps) {
                JSONObject ruleObj = new JSONObject();
                String key = tp.name;
                Object property = source.opt(key);
                if (property == null) {
                    continue;
                }
                // Each rule checks the column's context value against the stored record's value
                // for the same key, passed as the single ftv entry.
                ruleObj.put("calcuSymbol", "C00");//relational expression
                ruleObj.put("columnName", key);
                ruleObj.put("columnType", tp.type);
                JSONArray ftvArray = new JSONArray();
                ftvArray.put(targetJson.opt(key));
                ruleObj.put("ftv", ftvArray);
                EQRule rule = new EQRule(ruleObj);
                group.addRule(rule);
                context.put(key, property);
            }
            Logger2.log("TriggerID：" + triggerRule.triggerId + "------start relation properties------");
            boolean result = group.evaluate(context);
            Logger2.log("TriggerID：" + triggerRule.triggerId + "------end relation properties------result is " + result);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Extra text for the log line in when(); empty in the base rule.
     */
    public String getQuota() {
        return "";
    }

    /**
     * No action; the rule's effect is the result of when() and its database updates.
     */
    @Priority
    public void then(RuleContext context) {
    }
}
