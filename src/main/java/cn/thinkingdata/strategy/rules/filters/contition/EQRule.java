/*
 * Passes when the value equals any non-null ftv entry, by numeric value for bigint, integer,
 * double and decimal columns and by string form otherwise; when delegates to isCondition, and then
 * is empty.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.Priority;
import cn.thinkingdata.strategy.rules.annotation.RuleDefinition;
import cn.thinkingdata.strategy.rules.api.RuleContext;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 等于 ftv 中任一值；数值类型按数值比较
 */
@RuleDefinition(description = "等于", name = "C00")
public class EQRule extends PropertiesRule {

    @Condition
    public boolean when(RuleContext context) {
        return isCondition(context);
    }

    @Priority
    public void then(RuleContext context) {
    }

    @Override
    public boolean executeWhen(Object value, RuleContext context) {
        // Any other column type, including a null columnType, uses string equality, where 1 and
        // 1.0 differ.
        boolean numeric = "bigint".equals(columnType) || "integer".equals(columnType)
                || "double".equals(columnType) || "decimal".equals(columnType);
        for (Object item : ftv) {
            if (item == null) {
                continue;
            }
            if (numeric) {
                // A numeric match ignores scale, so 3 equals 3.00; a non-numeric string throws
                // NumberFormatException.
                if (new BigDecimal(value.toString()).compareTo(new BigDecimal(item.toString())) == 0) {
                    return true;
                }
            } else if (value.toString().equals(item.toString())) {
                return true;
            }
        }
        // Also the result for an empty ftv or one holding only nulls.
        return false;
    }

    public EQRule(JSONObject rule) {
        super(rule);
    }
}
