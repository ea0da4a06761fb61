/*
 * Maps the symbol codes in strategy JSON to rule objects. Analysis codes give event analytics
 * rules bound to a trigger, and calcuSymbol codes give property filter rules. Both methods return
 * Object, with null for an unknown code; CompositeRule.addRule accepts either a Rule or an object
 * it wraps in a proxy.
 */
package cn.thinkingdata.strategy.rules.filters.factory;

import cn.thinkingdata.strategy.core.trigger.TriggerBase;
import cn.thinkingdata.strategy.rules.filters.analytic.EventCountRule;
import cn.thinkingdata.strategy.rules.filters.analytic.PropertySumCountRule;
import cn.thinkingdata.strategy.rules.filters.contition.ARRAY_ITEM_POSRule;
import cn.thinkingdata.strategy.rules.filters.contition.ARRAY_ROW_EXIST_INCLUDERule;
import cn.thinkingdata.strategy.rules.filters.contition.CompareRule;
import cn.thinkingdata.strategy.rules.filters.contition.EQRule;
import cn.thinkingdata.strategy.rules.filters.contition.RELATIVE_CURRENT_TIMERule;
import cn.thinkingdata.strategy.rules.filters.contition.RELATIVE_EVENT_TIMERule;

import org.json.JSONObject;

/**
 * 规则工厂
 */
public final class RuleFactory {

    /**
     * An event's analytics rule by its "analysis" symbol: A200 (default) counts occurrences, A103
     * sums the property named by "quota" and compares it with "uceCalSymbol".
     */
    public static Object createAnalyticsRule(JSONObject eventJson, TriggerBase trigger) {
        // A missing analysis key defaults to A200, so an event with no analysis set is counted.
        String symbol = eventJson.optString("analysis", "A200");
        switch (symbol) {
            case "A200":
                return new EventCountRule(eventJson, trigger);
            case "A103":
                // quota and uceCalSymbol become "" when absent and are passed on unchecked.
                return new PropertySumCountRule(eventJson, trigger, eventJson.optString("quota"), eventJson.optString("uceCalSymbol"));
            default:
                return null;
        }
    }

    /** A filter rule by its calcuSymbol; null for an unknown symbol. */
    public static Object createFilterRule(JSONObject json, double zoneOffset) {
        // A missing calcuSymbol reads as "" and takes the default branch.
        switch (json.optString("calcuSymbol")) {
            case "C00":
                return new EQRule(json);
            case "C02":
            case "C03":
            case "C020":
            case "C030":
                // The four comparison symbols share one class; the symbol itself stays in the json
                // handed to it.
                return new CompareRule(json);
            case "C13":
                return new RELATIVE_CURRENT_TIMERule(json);
            case "C14":
                return new RELATIVE_EVENT_TIMERule(json);
            case "C17":
                // Only the two array rules receive the zone offset; the relative-time rules are
                // built from the json alone.
                return new ARRAY_ITEM_POSRule(json, zoneOffset);
            case "C22":
                return new ARRAY_ROW_EXIST_INCLUDERule(json, zoneOffset);
            default:
                // CommonUtils.buildRule swaps this null for an empty ActivationRuleGroup, which
                // evaluates to false.
                return null;
        }
    }
}
