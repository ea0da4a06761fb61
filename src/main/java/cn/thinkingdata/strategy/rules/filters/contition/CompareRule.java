/*
 * Compares the value against the first ftv entry only, as timestamps using the event's
 * #zone_offset for timestamp columns or as exact BigDecimal numbers otherwise, and maps the sign
 * to the operator in calcuSymbol. when delegates to isCondition, and then does nothing.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.Priority;
import cn.thinkingdata.strategy.rules.annotation.RuleDefinition;
import cn.thinkingdata.strategy.rules.api.RuleContext;
import cn.thinkingdata.strategy.utils.CommonUtils;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 与 ftv[0] 比较：C02 小于，C03 大于，C020 小于等于，C030 大于等于；timestamp 列按时间比较
 */
@RuleDefinition(description = "比较", name = "C0X")
public class CompareRule extends PropertiesRule {

    @Condition
    public boolean when(RuleContext context) {
        return isCondition(context);
    }

    @Priority
    public void then(RuleContext context) {
    }

    @Override
    public boolean executeWhen(Object value, RuleContext context) {
        // An empty ftv fails instead of throwing on get(0).
        if (ftv.isEmpty()) {
            return false;
        }
        int result;
        if ("timestamp".equals(columnType)) {
            Object zone = context.get("#zone_offset");
            // Both sides are converted with the same zone taken from the context.
            result = Long.compare(CommonUtils.toTimestamp(value, zone), CommonUtils.toTimestamp(ftv.get(0), zone));
        } else {
            // BigDecimal compares by value ignoring scale, so 2.0 equals 2; a non-numeric string
            // throws NumberFormatException.
            result = new BigDecimal(value.toString()).compareTo(new BigDecimal(ftv.get(0).toString()));
        }
        // Unknown or missing symbols yield false; value 5 against ftv 5 gives result 0, which
        // passes only C020 and C030.
        switch (ruleJson.optString("calcuSymbol")) {
            case "C02":
                return result < 0;
            case "C03":
                return result > 0;
            case "C020":
                return result <= 0;
            case "C030":
                return result >= 0;
            default:
                return false;
        }
    }

    public CompareRule(JSONObject rule) {
        super(rule);
    }
}
