/*
 * Filter on a timestamp property relative to the start of today. With one ftv value N, the time
 * must be at or before midnight N days ago. With two values A and B, it must lie in [midnight + A
 * days, midnight + (B + 1) days), so negative values reach into the past.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.Priority;
import cn.thinkingdata.strategy.rules.annotation.RuleDefinition;
import cn.thinkingdata.strategy.rules.api.RuleContext;
import cn.thinkingdata.strategy.utils.CommonUtils;
import cn.thinkingdata.strategy.utils.TimeUtils;

import java.util.Calendar;

import org.json.JSONObject;

@RuleDefinition(description = "相对当前时间", name = "C13")
public class RELATIVE_CURRENT_TIMERule extends PropertiesRule {

    @Condition
    public boolean when(RuleContext context) {
        return isCondition(context);
    }

    @Priority
    public void then(RuleContext context) {
    }

    /**
     * Returns the start of the current day in milliseconds.
     */
    private long getTargetTimeStamp(RuleContext context) {
        // Midnight comes from Calendar's default time zone, while the property is converted using
        // the context's #zone_offset.
        Calendar targetTime = Calendar.getInstance();
        targetTime.setTimeInMillis(TimeUtils.now());
        targetTime.set(Calendar.HOUR_OF_DAY, 0);
        targetTime.set(Calendar.MINUTE, 0);
        targetTime.set(Calendar.SECOND, 0);
        targetTime.set(Calendar.MILLISECOND, 0);
        return targetTime.getTimeInMillis();
    }

    @Override
    public boolean executeWhen(Object object, RuleContext context) {
        boolean result = false;
        if ("timestamp".equals(columnType)) {
            long time = CommonUtils.toTimestamp(object.toString(), context.get("#zone_offset"));
            long targetTime = getTargetTimeStamp(context);
            if (ftv.size() == 1) {
                int days = Integer.parseInt(ftv.get(0).toString());
                // 24L keeps the arithmetic in long. Example: N = 3 with today starting at T gives
                // T − 3 days, and an event exactly at that instant passes.
                targetTime = targetTime - days * 24L * 60 * 60 * 1000;
                result = time <= targetTime;
            } else if (ftv.size() == 2) {
                int days1 = Integer.parseInt(ftv.get(0).toString());
                int days2 = Integer.parseInt(ftv.get(1).toString());
                // Example: A = -7, B = -1 covers the seven whole days before today, from T − 7
                // days up to but not including T.
                long targetTime1 = targetTime + days1 * 24L * 60 * 60 * 1000;
                long targetTime2 = targetTime + (days2 + 1) * 24L * 60 * 60 * 1000;
                result = time >= targetTime1 && time < targetTime2;
            }
        }
        return result;
    }

    public RELATIVE_CURRENT_TIMERule(JSONObject rule) {
        super(rule);
    }


}
