/*
 * Plain trigger without a lookback window or blacklist: it keeps TriggerBase's parsing as is,
 * hands out the parsed period unchanged and decides each event only through the shared activation
 * rule group.
 */
package cn.thinkingdata.strategy.core.trigger;

import cn.thinkingdata.strategy.core.period.Period;
import cn.thinkingdata.strategy.core.task.StrategyTask;
import cn.thinkingdata.strategy.rules.api.RuleContext;

import org.json.JSONObject;

/**
 * 不带回落窗口和黑名单的普通触发器
 */
public final class SimpleTrigger extends TriggerBase {
    public SimpleTrigger(StrategyTask task, JSONObject ruleParams, int sequence, int triggerId) {
        super(task, ruleParams, sequence, triggerId);
    }

    @Override
    public final Period getPeriod() {
        return period;
    }

    @Override
    public final boolean evaluate(RuleContext context) {
        return evaluateRules(context);
    }
}
