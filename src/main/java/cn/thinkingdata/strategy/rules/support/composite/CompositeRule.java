/*
 * Ordered child-rule list shared by the AND and OR groups. Subclasses supply evaluate, while
 * execute, naming and ordering are common to both. A group is itself a Rule, so groups nest.
 */
package cn.thinkingdata.strategy.rules.support.composite;

import cn.thinkingdata.strategy.rules.api.Rule;
import cn.thinkingdata.strategy.rules.api.RuleContext;
import cn.thinkingdata.strategy.rules.core.RuleProxy;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * 规则组：规则按加入顺序保存并求值；带注解的规则对象由 RuleProxy 代理为 Rule
 */
public abstract class CompositeRule implements Rule {
    public final List<Rule> rules = new ArrayList<>();

    public void addRule(Object rule) {
        if (rule instanceof Rule) {
            rules.add((Rule) rule);
        } else if (rule != null) {
            // An object that is not a Rule is wrapped in a dynamic proxy so the group can call it
            // through the Rule interface; a null is dropped.
            rules.add((Rule) Proxy.newProxyInstance(Rule.class.getClassLoader(), new Class[]{Rule.class}, new RuleProxy(rule)));
        }
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public int getPriority() {
        // Groups sort just below Integer.MAX_VALUE in compareTo.
        return Integer.MAX_VALUE - 1;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public void execute(RuleContext context) {
        for (Rule rule : rules) {
            rule.execute(context);
        }
    }

    @Override
    public int compareTo(Rule other) {
        int result = Integer.compare(getPriority(), other.getPriority());
        // Equal priorities fall back to the simple class name, so two groups of the same class
        // compare as equal.
        return result != 0 ? result : getName().compareTo(other.getName());
    }
}
