/*
 * Named, prioritized, Comparable rule, tested with evaluate and run with execute on a RuleContext.
 */
package cn.thinkingdata.strategy.rules.api;

/**
 * 规则
 */
public interface Rule extends Comparable<Rule> {
    String getName();

    int getPriority();

    String getDescription();

    boolean evaluate(RuleContext context);

    void execute(RuleContext context);
}
