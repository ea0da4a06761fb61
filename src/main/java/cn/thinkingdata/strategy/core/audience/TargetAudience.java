/*
 * Decides whether the device falls in a strategy task's audience and, if so, which push ID
 * applies. matchAudience copies client parameter values into the rule context and evaluates the
 * composite trigger rule that the constructor builds from the config's relation and filters. It
 * then resolves the push ID through resolvePushId, which caches it in pushId. Every false outcome
 * writes a status code to the task's shared trigger context and reports it through
 * TimeUtils.reportTrigger.
 */
package cn.thinkingdata.strategy.core.audience;

import android.text.TextUtils;

import cn.thinkingdata.remoteconfig.TDRemoteConfig;
import cn.thinkingdata.strategy.core.task.StrategyTask;
import cn.thinkingdata.strategy.core.trigger.entity.TriggerContext;
import cn.thinkingdata.strategy.rules.api.RuleContext;
import cn.thinkingdata.strategy.rules.support.composite.CompositeRule;
import cn.thinkingdata.strategy.utils.CommonUtils;
import cn.thinkingdata.strategy.utils.Logger2;
import cn.thinkingdata.strategy.utils.TimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TargetAudience {
    public final StrategyTask task;
    public CompositeRule triggerRule;
    public String pushId;
    public final ArrayList<String> clientParamKeys = new ArrayList<>();// 自定义参数的键值
    public final boolean useClientParams;
    public final String clientParamKey;// 自定义参数的某一个key值

    /**
     * Returns true only when client params are enabled, the trigger rule passes and a non-empty
     * push ID resolves. Otherwise the status reported is 101 when params are disabled, 102 when
     * the rule fails and 13 when the push ID is empty.
     */
    public final boolean matchAudience(RuleContext ruleContext) {
        int status = 102;
        if (!useClientParams) {
            status = 101;
        } else {
            for (String key : clientParamKeys) {
                Object o = TDRemoteConfig.getClientParamValueForKey(key);
                // Keys without a leading "#" are cleared first, so a value from an earlier
                // evaluation does not linger when the client parameter is now null. "#" keys keep
                // any existing context value.
                if (!key.startsWith("#")) {
                    ruleContext.clearValue(key);
                }
                if (o != null) {
                    ruleContext.putValue(key, o);
                }
            }
            boolean isTriggerRuleValid = true;// 触发规则是否满足条件
            // A null rule, including when the constructor failed to build one, counts as
            // satisfied.
            if (triggerRule != null) {
                Logger2.log("TargetAudience------start trigger rules------");
                isTriggerRuleValid = triggerRule.evaluate(ruleContext);
                Logger2.log("TargetAudience------end trigger rules------result is " + isTriggerRuleValid);
            }
            if (isTriggerRuleValid) {
                pushId = resolvePushId(ruleContext);
                Logger2.log("Push ID :" + pushId);
                if (!TextUtils.isEmpty(pushId))
                    return true;
                status = 13;
            }
        }
        TriggerContext context = task.triggerContext;
        context.status = status;
        TimeUtils.reportTrigger(context);
        return false;
    }

    /**
     * Resolves only while pushId is empty: a non-empty result is cached and an empty one is
     * retried on the next call. Example: "client:level" splits to "level", which is looked up in
     * ctx and then in the remote client params, so a value of 5 gives "5". A key without
     * "client:", such as "abc", is used as is, and "client:" alone splits to one part and gives
     * "".
     */
    public final String resolvePushId(RuleContext ctx) {
        if (TextUtils.isEmpty(pushId)) {
            String value;
            if (TextUtils.isEmpty(clientParamKey) || ctx == null) {//key为空
                value = "";
            } else if (!clientParamKey.contains("client:")) {//key不包含 "client:"
                value = clientParamKey;
            } else {// key包含"client:"
                String[] keyList = clientParamKey.split(":");
                if (keyList.length >= 2) {
                    Object value1 = ctx.getValue(keyList[1]);
                    if (CommonUtils.isEmptyValue(value1)) {
                        value1 = TDRemoteConfig.getClientParamValueForKey(keyList[1]);
                    }
                    if (!CommonUtils.isEmptyValue(value1)) {
                        value = value1.toString();
                    } else {
                        value = "";
                    }
                } else {//切割失败
                    value = "";
                }
            }
            pushId = value;
        }
        return pushId;
    }

    /**
     * A null or malformed conf throws inside the try and is only printed, leaving triggerRule null
     * so matchAudience treats the rule as passed.
     */
    public TargetAudience(StrategyTask task, boolean useClientParams, JSONObject conf, String clientParamKey) {
        this.useClientParams = useClientParams;
        this.clientParamKey = clientParamKey;
        this.task = task;
        try {
            int relation = conf.optInt("relation");
            JSONArray filters = conf.optJSONArray("filts");
            this.triggerRule = CommonUtils.buildRule(relation, filters, task.timeZoneOffset, clientParamKeys);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
