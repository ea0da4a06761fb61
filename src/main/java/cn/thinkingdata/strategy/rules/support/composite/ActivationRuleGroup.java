/*
 * An OR over the rules inherited from CompositeRule, each given the same RuleContext.
 */
package cn.thinkingdata.strategy.rules.support.composite;

import cn.thinkingdata.strategy.rules.api.Rule;
import cn.thinkingdata.strategy.rules.api.RuleContext;

/**
 * 任一规则满足即满足（按加入顺序，遇到满足的规则即停止）；没有规则时不满足
 */
public class ActivationRuleGroup extends CompositeRule {
    @Override
    public boolean evaluate(RuleContext context) {
        for (Rule rule : rules) {
            if (rule.evaluate(context)) {
                // Later rules are then never evaluated.
                return true;
            }
        }
        return false;
    }
}
