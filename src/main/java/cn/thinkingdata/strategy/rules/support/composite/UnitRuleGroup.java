/*
 * AND group over CompositeRule's list. With no rules the loop is skipped, so evaluate returns
 * true.
 */
package cn.thinkingdata.strategy.rules.support.composite;

import cn.thinkingdata.strategy.rules.api.Rule;
import cn.thinkingdata.strategy.rules.api.RuleContext;

/**
 * 全部规则满足才满足，遇到不满足的规则即停止
 */
public class UnitRuleGroup extends CompositeRule {
    @Override
    public boolean evaluate(RuleContext context) {
        for (Rule rule : rules) {
            if (!rule.evaluate(context)) {
                return false;
            }
        }
        return true;
    }
}
