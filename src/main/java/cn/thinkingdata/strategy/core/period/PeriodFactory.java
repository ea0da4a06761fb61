/*
 * Builds a trigger's counting window from rule params: the count from timeCycleNumber, the unit
 * code from timeCycleUnit, and CalendarPeriod for a CALENDAR type in any case, LookbackPeriod for
 * any other or absent type. No service dates are set, so PeriodParams keeps its defaults apart
 * from the timezone.
 */
package cn.thinkingdata.strategy.core.period;

import org.json.JSONObject;

/**
 * 周期工厂：触发器的计数窗口，timeCycleType 为 CALENDAR 时按自然日/周，否则为回溯窗口（未配置时不设限）
 */
public final class PeriodFactory {

    public static Period createPeriod(JSONObject ruleParams, double tz) {
        PeriodParams params = new PeriodParams();
        params.timeZoneOffset = tz;
        PeriodConfig config = new PeriodConfig();
        // optInt yields 0 when timeCycleNumber is missing or not a number.
        config.count = ruleParams.optInt("timeCycleNumber");
        config.unit = parseTimeUnit(ruleParams.optString("timeCycleUnit"));
        if ("CALENDAR".equalsIgnoreCase(ruleParams.optString("timeCycleType"))) {
            return new CalendarPeriod(params, config);
        }
        return new LookbackPeriod(params, config);
    }

    /** day 1, week 2, month 3, hour 4, minute 5, else 0. */
    public static int parseTimeUnit(String unit) {
        if (unit == null) {
            return 0;
        }
        // Matching ignores case, so Day and DAY both give 1.
        switch (unit.toLowerCase()) {
            case "day":
                return 1;
            case "week":
                return 2;
            case "month":
                return 3;
            case "hour":
                return 4;
            case "minute":
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Alias of parseTimeUnit with identical results.
     */
    public static int parseUnit(String unit) {
        return parseTimeUnit(unit);
    }
}
