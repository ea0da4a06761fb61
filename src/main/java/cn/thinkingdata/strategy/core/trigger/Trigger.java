/*
 * Trigger tested against an event's RuleContext, with its own Period bounding the events it
 * counts.
 */
package cn.thinkingdata.strategy.core.trigger;

import cn.thinkingdata.strategy.core.period.Period;
import cn.thinkingdata.strategy.rules.api.RuleContext;

/**
 * 触发器
 */
public interface Trigger {
    boolean containsEvent(String eventName);

    boolean evaluate(RuleContext context);

    /** 事件计数的时间窗口 */
    Period getPeriod();
}
