/*
 * Filter that picks one element of a string-array property by position and tests it with another
 * filter rule. executeWhen expects three ftv entries: a 1-based position (negative counts from the
 * end), an operator symbol, and a JSON array string of operands. From these it builds a varchar
 * filter through RuleFactory and evaluates it against a one-entry context holding the picked
 * element.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.Priority;
import cn.thinkingdata.strategy.rules.annotation.RuleDefinition;
import cn.thinkingdata.strategy.rules.api.RuleContext;
import cn.thinkingdata.strategy.rules.filters.factory.RuleFactory;
import cn.thinkingdata.strategy.rules.support.composite.UnitRuleGroup;
import cn.thinkingdata.strategy.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@RuleDefinition(description = "元素位置", name = "C17")
public class ARRAY_ITEM_POSRule extends PropertiesRule {

    /**
     * Key under which the picked element is placed in the temporary context and which the built
     * filter reads.
     */
    private static final String ARRAY_COLUM_NAME = "array_column_name";
    /**
     * Handed on to RuleFactory when building the inner filter.
     */
    private final double zoneOffset;

    @Condition
    public boolean when(RuleContext context) {
        return isCondition(context);
    }

    @Priority
    public void then(RuleContext context) {
    }

    @Override
    public boolean executeWhen(Object object, RuleContext context) {
        // Any other column type or ftv size gives false.
        if ("array(varchar)".equals(columnType) && ftv.size() == 3) {
            int index = Integer.parseInt(ftv.get(0).toString());
            // Position 0 is neither a forward nor a backward position, so it fails.
            if (index == 0) {
                return false;
            }
            String columnValue;
            ArrayList<String> valueList = CommonUtils.toList(object);
            // Positions past the list length fail, e.g. 4 or -4 on a three-element list.
            if (valueList.size() < Math.abs(index)) {
                return false;
            }
            // On [a,b,c]: 1 gives a, 3 gives c, -1 gives c (index 3 + -1 = 2), -3 gives a.
            if (index >= 1) {
                columnValue = valueList.get(index - 1);
            } else {
                columnValue = valueList.get(valueList.size() + index);
            }

            RuleContext arrayContext = new RuleContext();
            arrayContext.put(ARRAY_COLUM_NAME, columnValue);
            String calcu = (String) ftv.get(1);
            JSONArray ftvArray = null;
            try {
                // The third entry must be a JSON array string; a parse failure makes the check
                // false.
                ftvArray = new JSONArray((String) ftv.get(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (ftvArray == null) {
                return false;
            }
            JSONObject filterJson = null;
            try {
                JSONObject ruleObj = new JSONObject();
                ruleObj.put("calcuSymbol", calcu);
                ruleObj.put("columnName", ARRAY_COLUM_NAME);
                ruleObj.put("columnType", "varchar");
                ruleObj.put("ftv", ftvArray);
                filterJson = ruleObj;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (filterJson == null) {
                return false;
            }
            // If the factory returns no rule for this symbol, the check is false.
            Object filterRule = RuleFactory.createFilterRule(filterJson, zoneOffset);
            if (filterRule == null) {
                return false;
            }
            UnitRuleGroup compositeRule = new UnitRuleGroup();
            compositeRule.addRule(filterRule);
            return compositeRule.evaluate(arrayContext);
        }
        return false;
    }

    public ARRAY_ITEM_POSRule(JSONObject rule, double zoneOffset) {
        super(rule);
        this.zoneOffset = zoneOffset;
    }

}
