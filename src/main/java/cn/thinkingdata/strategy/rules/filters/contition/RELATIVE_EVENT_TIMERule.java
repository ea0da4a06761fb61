/*
 * Filter on a timestamp property relative to the event's own #time. With timeRelative "range", the
 * property must lie between #time plus two ftv offsets in the rule's time unit, both ends
 * included. With "that_day", "that_week" or "that_month", it must fall in the calendar day, week
 * or month holding #time. Period boundaries use Calendar's default time zone, while both
 * timestamps are converted with the context's #zone_offset. Any other timeRelative value, or a
 * non-timestamp column, gives false.
 */
package cn.thinkingdata.strategy.rules.filters.contition;

import android.text.TextUtils;
import android.util.Pair;

import cn.thinkingdata.strategy.core.period.PeriodFactory;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.Priority;
import cn.thinkingdata.strategy.rules.annotation.RuleDefinition;
import cn.thinkingdata.strategy.rules.api.RuleContext;
import cn.thinkingdata.strategy.utils.CommonUtils;
import cn.thinkingdata.strategy.utils.TimeUtils;

import java.util.Calendar;

import org.json.JSONObject;

@RuleDefinition(description = "相对事件时间", name = "C14")
public class RELATIVE_EVENT_TIMERule extends PropertiesRule {

    @Condition
    public boolean when(RuleContext context) {
        return isCondition(context);
    }

    @Priority
    public void then(RuleContext context) {
    }

    /**
     * Returns the start of the event's day and its length in days.
     */
    private Pair<Long, Integer> getDayTimeStamp(RuleContext context) {
        Calendar targetTime = Calendar.getInstance();
        targetTime.setTimeInMillis(getTargetTimeStamp(context));
        targetTime.set(Calendar.HOUR_OF_DAY, 0);
        targetTime.set(Calendar.MINUTE, 0);
        targetTime.set(Calendar.SECOND, 0);
        targetTime.set(Calendar.MILLISECOND, 0);
        long startTime = targetTime.getTimeInMillis();
        return new Pair<>(startTime, 1);
    }

    private int getMillis() {
        // Only units parsed as 1, 4 and 5 get a length (a day, an hour, a minute in milliseconds).
        // Any other unit gives 0, which collapses the range to exactly #time.
        int timeUnit = PeriodFactory.parseTimeUnit(ruleJson.optString("timeUnit"));
        int millis = 0;
        if (timeUnit == 1) {
            millis = 24 * 60 * 60 * 1000;
        } else if (timeUnit == 4) {
            millis = 60 * 60 * 1000;
        } else if (timeUnit == 5) {
            millis = 60 * 1000;
        }
        return millis;
    }

    /**
     * Returns the start of the event's month and its number of days.
     */
    private Pair<Long, Integer> getMonthTimeStamp(RuleContext context) {
        Calendar targetTime = Calendar.getInstance();
        targetTime.setTimeInMillis(getTargetTimeStamp(context));
        targetTime.set(Calendar.DAY_OF_MONTH, 1);
        targetTime.set(Calendar.HOUR_OF_DAY, 0);
        targetTime.set(Calendar.MINUTE, 0);
        targetTime.set(Calendar.SECOND, 0);
        targetTime.set(Calendar.MILLISECOND, 0);
        long startTime = targetTime.getTimeInMillis();
        // The actual length of that month, 28 to 31 days, so the window ends at the next month's
        // first day.
        int dayOfMonth = targetTime.getActualMaximum(Calendar.DAY_OF_MONTH);
        return new Pair<>(startTime, dayOfMonth);
    }

    /**
     * Returns the event time, or the current time if it cannot be read.
     */
    private long getTargetTimeStamp(RuleContext context) {
        long targetTime;
        try {
            // If #time cannot be read, the current time is used instead.
            targetTime = CommonUtils.toTimestamp(context.get("#time"), context.get("#zone_offset"));
        } catch (Exception e) {
            e.printStackTrace();
            targetTime = TimeUtils.now();
        }
        return targetTime;
    }

    /**
     * Returns the start of the event's week and its length in days.
     */
    private Pair<Long, Integer> getWeekTimeStamp(RuleContext context) {
        Calendar targetTime = Calendar.getInstance();
        targetTime.setTimeInMillis(getTargetTimeStamp(context));
        // Steps back to the week's first day as Calendar numbers it (Sunday is 1), e.g. a
        // Wednesday (4) moves back 3 days.
        targetTime.add(Calendar.DATE, -(targetTime.get(Calendar.DAY_OF_WEEK) - 1));
        targetTime.set(Calendar.HOUR_OF_DAY, 0);
        targetTime.set(Calendar.MINUTE, 0);
        targetTime.set(Calendar.SECOND, 0);
        targetTime.set(Calendar.MILLISECOND, 0);
        long startTime = targetTime.getTimeInMillis();
        return new Pair<>(startTime, 7);
    }

    @Override
    public boolean executeWhen(Object object, RuleContext context) {
        boolean result = false;
        if ("timestamp".equals(columnType)) {
            long time = CommonUtils.toTimestamp(object.toString(), context.get("#zone_offset"));
            String timeRelative = ruleJson.optString("timeRelative");
            if (TextUtils.equals(timeRelative, "range")) {
                if (ftv.size() == 2) {
                    long targetTime = getTargetTimeStamp(context);
                    int time1 = Integer.parseInt(ftv.get(0).toString());
                    int time2 = Integer.parseInt(ftv.get(1).toString());
                    // Holding millis as long makes time1 * millis long arithmetic. Example: an
                    // hour unit with ftv [-2, 1] accepts two hours before #time through one hour
                    // after.
                    long millis = getMillis();
                    long startTime = targetTime + time1 * millis;
                    long endTime = targetTime + time2 * millis;
                    result = time >= startTime && time <= endTime;
                }
            } else {
                Pair<Long, Integer> rangeResult = null;
                if (TextUtils.equals(timeRelative, "that_day")) {
                    rangeResult = getDayTimeStamp(context);
                } else if (TextUtils.equals(timeRelative, "that_week")) {
                    rangeResult = getWeekTimeStamp(context);
                } else if (TextUtils.equals(timeRelative, "that_month")) {
                    rangeResult = getMonthTimeStamp(context);
                }
                if (rangeResult != null) {
                    long startTime = rangeResult.first;
                    // The end is excluded, e.g. that_week runs from startTime up to but not
                    // including startTime + 7 days; the 1000L keeps the product long.
                    long endTime = startTime + rangeResult.second * 24 * 60 * 60 * 1000L;
                    result = time >= rangeResult.first && time < endTime;
                }
            }
        }
        return result;
    }

    public RELATIVE_EVENT_TIMERule(JSONObject rule) {
        super(rule);
    }


}
