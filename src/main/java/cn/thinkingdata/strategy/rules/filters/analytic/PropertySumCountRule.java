/*
 * Extends the event count rule to total a numeric event property instead of counting events,
 * comparing the total with the target through a configurable operator. getPropertyCount reads the
 * amount from the context using the path in mQuota, and isMeetCondition picks the comparison named
 * by mUceCalSymbol. The inherited when() adds this amount to the stored sums, stores it when the
 * target isn't met, and treats a Double.MIN_VALUE result as "no value".
 */
package cn.thinkingdata.strategy.rules.filters.analytic;

import android.text.TextUtils;

import cn.thinkingdata.strategy.core.trigger.TriggerBase;
import cn.thinkingdata.strategy.rules.annotation.RuleDefinition;
import cn.thinkingdata.strategy.rules.api.RuleContext;

import org.json.JSONArray;
import org.json.JSONObject;

@RuleDefinition(name = "A103", description = "事件属性总和")
public class PropertySumCountRule extends EventCountRule {

    /**
     * Path to the amount: a plain key, or "key.field" to read a field of one nested object or to
     * add it up across an array of objects.
     */
    public String mQuota;
    public String mUceCalSymbol;

    public PropertySumCountRule(JSONObject rule, TriggerBase triggerRule, String quota, String uceCalSymbol) {
        super(rule, triggerRule);
        this.mQuota = quota;
        this.mUceCalSymbol = uceCalSymbol;
    }

    @Override
    public double getPropertyCount(RuleContext context) {
        // Starts as the "no value" marker. It stays that way when mQuota is empty, the value isn't
        // numeric, the path has more than one dot, or an exception occurs.
        double sum = Double.MIN_VALUE;
        try {
            if (TextUtils.isEmpty(mQuota)) {
                return sum;
            }
            int index = TextUtils.indexOf(mQuota, ".");

            if (index == -1) {
                Object object = context.get(mQuota);
                // Only boxed numeric types count; a numeric string such as "5" leaves the marker.
                if (object instanceof Integer ||
                        object instanceof Double ||
                        object instanceof Long ||
                        object instanceof Float) {
                    sum = Double.parseDouble(object.toString());
                }
            } else {
                String[] keys = mQuota.split("\\.");
                // Only two segments are handled; "a.b.c" splits into three and yields the marker.
                if (keys.length == 2) {
                    String arrayKey = keys[0];
                    Object value = context.get(arrayKey);
                    String targetKey = keys[1];
                    if (value instanceof JSONArray) {
                        // An array resets the total to 0, so an empty array gives 0 rather than
                        // the marker. Example: [{p:2},{p:3.5},{p:"x"}] with path "items.p" gives
                        // 5.5.
                        sum = 0;
                        JSONArray array = (JSONArray) value;
                        for (int i = 0; i < array.length(); i++) {
                            Object var = array.opt(i);
                            if (var instanceof JSONObject) {
                                Object targetVar = ((JSONObject) var).opt(targetKey);
                                if (targetVar instanceof Integer ||
                                        targetVar instanceof Double ||
                                        targetVar instanceof Long ||
                                        targetVar instanceof Float) {
                                    sum += Double.parseDouble(targetVar.toString());
                                }
                            }
                        }
                    } else if (value instanceof JSONObject) {
                        Object var = ((JSONObject) value).opt(targetKey);
                        if (var instanceof Integer ||
                                var instanceof Double ||
                                var instanceof Long ||
                                var instanceof Float) {
                            sum = Double.parseDouble(var.toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return sum;
    }

    @Override
    public boolean isMeetCondition(double a, double b) {
        // An unknown symbol never meets the condition; C030 gives the same test as the base rule.
        switch (mUceCalSymbol) {
            case "C020":
                return a <= b;
            case "C030":
                return a >= b;
            case "C02":
                return a < b;
            case "C03":
                return a > b;
            default:
                return false;
        }
    }

    @Override
    public String getQuota() {
        // Adds the path and operator to the log line in when().
        return " " + mQuota + "-" + mUceCalSymbol;
    }
}
