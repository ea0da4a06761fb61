/*
 * Static helpers for the strategy engine that keep no state. buildRule turns nested {relation,
 * filts} JSON into a tree of AND/OR groups through RuleFactory. The other methods turn raw values
 * into the forms the rules compare: column lookups, lists, context maps, timestamps and dates.
 */
package cn.thinkingdata.strategy.utils;

import android.text.TextUtils;

import cn.thinkingdata.remoteconfig.TDRemoteConfig;
import cn.thinkingdata.strategy.core.period.PeriodConfig;
import cn.thinkingdata.strategy.rules.api.RuleContext;
import cn.thinkingdata.strategy.rules.filters.factory.RuleFactory;
import cn.thinkingdata.strategy.rules.support.composite.ActivationRuleGroup;
import cn.thinkingdata.strategy.rules.support.composite.CompositeRule;
import cn.thinkingdata.strategy.rules.support.composite.UnitRuleGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 策略通用工具
 */
public final class CommonUtils {

    /** pushMode 2 触发时不校验有效期和触发条件 */
    public static boolean isForceTrigger(int pushMode) {
        return pushMode == 2;
    }

    /**
     * Builds {relation, filts} into a rule group: relation 1 is OR, anything else AND. An entry
     * without calcuSymbol is a nested group; an unknown symbol never matches. Null when there are
     * no filters.
     */
    public static CompositeRule buildFilterRule(int relation, JSONArray filts, double tz) {
        return buildRule(relation, filts, tz, null);
    }

    public static CompositeRule buildRuleGroup(int relation, JSONArray filts, double tz) {
        // Identical to buildFilterRule; neither collects column names.
        return buildRule(relation, filts, tz, null);
    }

    /** Also collects the column names into keys, when given. */
    public static CompositeRule buildRule(int relation, JSONArray filts, double tz, ArrayList<String> keys) {
        // Returns null rather than an empty group, so a caller can tell "no filter" apart from a
        // filter that fails.
        if (filts == null || filts.length() == 0) {
            return null;
        }
        // relation 1 picks OR; 0, a missing key (optInt gives 0) or any other value picks AND.
        CompositeRule group = relation == 1 ? new ActivationRuleGroup() : new UnitRuleGroup();
        for (int i = 0; i < filts.length(); i++) {
            JSONObject filter = filts.optJSONObject(i);
            if (filter == null) {
                continue;
            }
            if (!filter.has("calcuSymbol")) {
                // The nested entry supplies its own relation and filts, and the same keys list and
                // offset are passed down. Columns at every depth are therefore gathered, and a
                // nested entry without filts adds nothing.
                CompositeRule nested = buildRule(filter.optInt("relation"), filter.optJSONArray("filts"), tz, keys);
                if (nested != null) {
                    group.addRule(nested);
                }
                continue;
            }
            // The column is recorded even when its symbol is unknown; two filters on "level" add
            // it once.
            if (keys != null && !keys.contains(filter.optString("columnName"))) {
                keys.add(filter.optString("columnName"));
            }
            Object rule = RuleFactory.createFilterRule(filter, tz);
            group.addRule(rule != null ? rule : new ActivationRuleGroup());
        }
        return group;
    }

    public static boolean isEmptyValue(Object value) {
        // JSONObject.NULL prints as "null", so it counts as empty too.
        return value == null || TextUtils.isEmpty(value.toString()) || "null".equals(value.toString());
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * parts is "source:key[:default]" split on ':'; a "client" source falls back to the client
     * params. Null when no value is found.
     */
    public static Object resolveColumnValue(RuleContext context, String[] parts) {
        if (parts == null || parts.length == 0) {
            return null;
        }
        // With one part the whole string is the key; otherwise the second part is. For example,
        // "user:level:5" looks up "level", and the default part is not read here.
        String key = parts.length >= 2 ? parts[1] : parts[0];
        Object value = context == null ? null : context.getValue(key);
        // Only a client source gets the remote-config fallback, and only after the context value
        // proved empty.
        if (isEmptyValue(value) && parts.length >= 2 && "client".equals(parts[0])) {
            value = TDRemoteConfig.getClientParamValueForKey(key);
        }
        return isEmptyValue(value) ? null : value;
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
    }

    /** "HH:mm" into startHour and startMinute. */
    public static void parseStartTime(String time, PeriodConfig config) {
        if (TextUtils.isEmpty(time)) {
            return;
        }
        String[] parts = time.split(":");
        try {
            config.startHour = Integer.parseInt(parts[0].trim());
            // A bad minute leaves startHour already set: "8:xx" gives startHour 8 and keeps the
            // old startMinute, while "9" alone gives 9:00.
            config.startMinute = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
        } catch (NumberFormatException ignored) {
        }
    }

    /** A JSONArray, a List or JSON array text as strings; anything else as one item. */
    public static ArrayList<String> toList(Object value) {
        ArrayList<String> list = new ArrayList<>();
        // Only text starting with '[' after trimming is parsed; if parsing fails, it stays a
        // string and becomes a single item.
        if (value instanceof String && ((String) value).trim().startsWith("[")) {
            try {
                value = new JSONArray((String) value);
            } catch (Exception ignored) {
            }
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                // String.valueOf turns the number 1 into "1" and JSON null into "null".
                list.add(String.valueOf(array.opt(i)));
            }
        } else if (value instanceof List) {
            for (Object item : (List) value) {
                list.add(String.valueOf(item));
            }
        } else if (value != null) {
            list.add(value.toString());
        }
        return list;
    }

    public static RuleContext toContext(JSONObject json) {
        RuleContext context = new RuleContext();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                context.put(key, json.opt(key));
            }
        }
        return context;
    }

    /**
     * Milliseconds from a number, a Date, digits, or "yyyy-MM-dd HH:mm:ss[.SSS]" read in the zone
     * offset (hours) when given.
     */
    public static long toTimestamp(Object value, Object zoneOffset) {
        if (value instanceof Number) {
            // Numbers and all-digit strings are taken as epoch milliseconds with no zone applied;
            // negative or decimal text falls through to date parsing.
            return ((Number) value).longValue();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        String text = String.valueOf(value).trim();
        if (text.matches("\\d+")) {
            return Long.parseLong(text);
        }
        // A zone offset that is not a Number, even numeric text, means the device zone.
        double tz = zoneOffset instanceof Number ? ((Number) zoneOffset).doubleValue() : Double.NaN;
        // 19 is the length of "yyyy-MM-dd HH:mm:ss", so longer text is read with milliseconds.
        String format = text.length() > 19 ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss";
        long time = parseDate(text, format, tz, Long.MIN_VALUE);
        if (time == Long.MIN_VALUE) {
            throw new IllegalArgumentException("not a time: " + text);
        }
        return time;
    }

    /** Parses a date in the zone offset (hours; NaN for the device zone); fallback when empty or invalid. */
    public static long parseDate(String value, String format, double tz, long fallback) {
        if (TextUtils.isEmpty(value)) {
            return fallback;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(TextUtils.isEmpty(format) ? "yyyy-MM-dd HH:mm:ss" : format, Locale.US);
        // tz is in hours and may be fractional: 5.5 gives 5.5 × 3600000 = 19800000 ms ahead of
        // UTC.
        dateFormat.setTimeZone(Double.isNaN(tz) ? TimeZone.getDefault() : new SimpleTimeZone((int) (tz * 3600000), "GMT"));
        try {
            // parse reads from the start and may ignore trailing text; any failure returns
            // fallback.
            return dateFormat.parse(value).getTime();
        } catch (Exception e) {
            return fallback;
        }
    }
}
