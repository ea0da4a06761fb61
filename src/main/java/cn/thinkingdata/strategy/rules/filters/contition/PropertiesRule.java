/*
 * Base for filter rules that test one column of the evaluation context. The constructor copies
 * columnName, columnType and the ftv array out of the rule JSON. isCondition then looks the column
 * up and hands any non-null value to the subclass's executeWhen.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.api.RuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 属性过滤规则基类：{calcuSymbol, columnName, columnType, ftv:[...]}；取不到列值或计算出错时不满足
 */
public abstract class PropertiesRule {
    public final JSONObject ruleJson;
    public final String columnName;
    public final String columnType;
    public final List<Object> ftv = new ArrayList<>();

    public PropertiesRule(JSONObject rule) {
        this.ruleJson = rule;
        this.columnName = rule.optString("columnName");
        this.columnType = rule.optString("columnType");
        JSONArray values = rule.optJSONArray("ftv");
        if (values != null) {
            for (int i = 0; i < values.length(); i++) {
                // opt keeps each entry as its raw JSON type, so a subclass must convert ftv items
                // itself.
                ftv.add(values.opt(i));
            }
        }
    }

    public abstract boolean executeWhen(Object value, RuleContext context);

    public boolean isCondition(RuleContext context) {
        Object value = context.getValue(columnName);
        if (value == null) {
            return false;
        }
        try {
            return executeWhen(value, context);
        } catch (Exception e) {
            return false;
        }
    }
}
