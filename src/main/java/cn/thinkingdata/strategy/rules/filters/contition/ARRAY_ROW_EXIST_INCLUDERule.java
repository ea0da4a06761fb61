/*
 * Filter for an array-of-objects property that passes when at least one object satisfies a nested
 * filter group. executeWhen accepts a JSONArray, List, JSONObject[] or single JSONObject and makes
 * one RuleContext per object. It rewrites nested filter column names from "column.field" to
 * "field" so they address keys inside each object. It then builds a group from the rule's "filts"
 * and "relation" and evaluates it against each context until one passes.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.Priority;
import cn.thinkingdata.strategy.rules.annotation.RuleDefinition;
import cn.thinkingdata.strategy.rules.api.RuleContext;
import cn.thinkingdata.strategy.rules.support.composite.CompositeRule;
import cn.thinkingdata.strategy.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@RuleDefinition(description = "存在对象满足", name = "C22")
public class ARRAY_ROW_EXIST_INCLUDERule extends PropertiesRule {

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
        // Only array_row columns are handled; anything else is false.
        if ("array_row".equals(columnType)) {
            ArrayList<RuleContext> contexts = new ArrayList<>();
            // Non-object elements are skipped, and any other value type leaves the list empty, so
            // the result is false.
            if (object instanceof JSONArray) {
                JSONArray array = (JSONArray) object;
                for (int i = 0; i < array.length(); i++) {
                    Object var = array.opt(i);
                    if (var instanceof JSONObject) {
                        contexts.add(CommonUtils.toContext((JSONObject) var));
                    }
                }
            } else if (object instanceof List) {
                List array = (List) object;
                for (Object var : array) {
                    if (var instanceof JSONObject) {
                        contexts.add(CommonUtils.toContext((JSONObject) var));
                    }
                }
            } else if (object instanceof JSONObject[]) {
                JSONObject[] array = (JSONObject[]) object;
                for (JSONObject obj : array) {
                    if (obj != null) {
                        contexts.add(CommonUtils.toContext(obj));
                    }
                }
            } else if (object instanceof JSONObject) {
                contexts.add(CommonUtils.toContext((JSONObject) object));
            }

            // Outer "filts" holds groups, each with its own inner "filts" list of single
            // conditions.
            JSONArray filterJsonArray = ruleJson.optJSONArray("filts");
            if (filterJsonArray != null) {
                try {
                    if (filterJsonArray.length() > 0) {
                        for (int i = 0; i < filterJsonArray.length(); i++) {
                            JSONObject rootFilter = filterJsonArray.optJSONObject(i);
                            if (rootFilter != null) {
                                JSONArray filter = rootFilter.optJSONArray("filts");
                                if (filter != null) {
                                    if (filter.length() > 0) {
                                        for (int var = 0; var < filter.length(); var++) {
                                            JSONObject ruleObj = filter.optJSONObject(var);
                                            if (ruleObj != null) {
                                                String columnName = ruleObj.optString("columnName");
                                                // For example, "items.price" becomes "price", the
                                                // key inside each element's context. Names with more
                                                // than one dot are left as they are. The rewrite
                                                // changes ruleJson in place, so later calls see
                                                // names that no longer contain a dot.
                                                if (columnName.contains(".")) {
                                                    String[] keyArray = columnName.split("\\.");
                                                    if (keyArray.length == 2) {
                                                        ruleObj.put("columnName", keyArray[1]);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // A missing relation reads as 0. Any exception while rewriting or building
                        // is swallowed and the result is false; an empty outer "filts" also gives
                        // false.
                        CompositeRule filterRule = CommonUtils.buildRuleGroup(ruleJson.optInt("relation"), filterJsonArray, zoneOffset);
                        return isRowTypeCondition(filterRule, contexts);
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    public ARRAY_ROW_EXIST_INCLUDERule(JSONObject rule, double zoneOffset) {
        super(rule);
        this.zoneOffset = zoneOffset;
    }

    /**
     * Returns true at the first context the group accepts. A null group or an empty context list
     * gives false.
     */
    public boolean isRowTypeCondition(CompositeRule filterRule, List<RuleContext> contexts) {
        if (filterRule == null) {
            return false;
        }
        for (RuleContext context : contexts) {
            boolean result = filterRule.evaluate(context);
            if (result) {
                return true;
            }
        }
        return false;
    }


}
