/*
 * Deep-copies org.json trees and converts Date values to and from a tagged string form.
 * copyJsonArray and copyJsonObject call each other to rebuild every nested JSONArray and
 * JSONObject, while leaf values go into the copy as the same references. copyJsonInto uses them to
 * merge a source into an existing object. wrapWithTypes and restoreDates form a pair: the first
 * turns Date values into "yyyy-MM-dd HH:mm:ss" strings under "config" and marks them "datetime"
 * under "type", and the second parses marked strings back into Date objects in place.
 */
package cn.thinkingdata.remoteconfig.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 工具类
 */
public final class JsonUtils {

    /**
     * 对 JSONArray 进行深拷贝
     *
     * @param jsonArray 来源 JSONArray
     * @return 源 JSONArray 副本
     */
    public static JSONArray copyJsonArray(JSONArray jsonArray) {
        // Unlike copyJsonObject, this method has no null guard, so jsonArray must not be null.
        JSONArray copyJsonArray = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.opt(i);
            // Java null slots are dropped, so [a, null, b] copies as [a, b] and later indices
            // shift down by one. JSONObject.NULL is a real object, so it is kept.
            if (value == null) {
                continue;
            }
            if (value instanceof JSONArray) {
                value = copyJsonArray((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = copyJsonObject((JSONObject) value);
            }
            copyJsonArray.put(value);
        }
        return copyJsonArray;
    }

    /**
     * 对 JSONObject 进行深拷贝
     *
     * @param jsonObject 来源 JSONObject
     * @return 源 JSONObject 副本
     */
    public static JSONObject copyJsonObject(JSONObject jsonObject) {
        JSONObject copyJsonObject = new JSONObject();
        // A null source yields an empty object rather than null.
        if (jsonObject == null) {
            return copyJsonObject;
        }
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                Object value = jsonObject.get(key);
                if (value instanceof JSONArray) {
                    value = copyJsonArray((JSONArray) value);
                } else if (value instanceof JSONObject) {
                    value = copyJsonObject((JSONObject) value);
                }
                copyJsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return copyJsonObject;
    }

    /**
     * 将传输的 <code>sourceJsonObject</code> 中的数据拷贝到 <code>destJsonObject</code> 中。
     * 此方法会直接在修改 <code>destJsonObject</code> 对象，对其造成副作用，
     * 但对 <code>sourceJsonObject</code> 不会造成副作用，它会是数据拷贝。
     *
     * @param sourceJsonObject 来源 JSONObject
     * @param destJsonObject   目标 JSONObject
     */
    public static void copyJsonInto(JSONObject sourceJsonObject,
                                    JSONObject destJsonObject) throws JSONException {
        if (sourceJsonObject == null) {
            return;
        }
        // Source keys overwrite same-named keys in destJsonObject, and keys found only in dest are
        // kept. A JSONException propagates, which leaves dest holding the keys merged before the
        // failure.
        Iterator<String> iterator = sourceJsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = sourceJsonObject.get(key);
            if (value instanceof JSONArray) {
                value = copyJsonArray((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = copyJsonObject((JSONObject) value);
            }
            destJsonObject.put(key, value);
        }
    }

    /**
     * 将包含 Date 类型数据的 JSONObject 拆分为 config 数据和 type 类型定义
     *
     * @param jsonObject 目标对象
     * @return JSONObject
     */
    public static JSONObject wrapWithTypes(JSONObject jsonObject) {
        JSONObject rawJsonObject = new JSONObject();

        if (jsonObject == null) {
            return rawJsonObject;
        }

        try {
            JSONObject configJsonObject = new JSONObject();
            JSONObject typeJsonObject = new JSONObject();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = jsonObject.opt(key);
                if (value instanceof Date) {
                    // A new formatter is built for each value because SimpleDateFormat instances
                    // are not thread-safe. Non-Date values pass through with no type entry, so
                    // {n:1, t:someDate} becomes {config:{n:1, t:formatted string},
                    // type:{t:"datetime"}}.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.CHINA);
                    configJsonObject.put(key, simpleDateFormat.format((Date) value));
                    typeJsonObject.put(key, "datetime");
                    continue;
                }
                configJsonObject.put(key, value);
            }
            // Both parts are added only after the loop, so an exception inside the loop returns an
            // empty object rather than a half-filled one.
            rawJsonObject.put("config", configJsonObject);
            rawJsonObject.put("type", typeJsonObject);
        } catch (Exception ignored) {
        }
        return rawJsonObject;
    }

    /**
     * 还原 JSONObject 中的 Date 数据
     *
     * @param targetJsonObject 目标 JSON，还原 key 对应的值
     * @param typeJsonObject   类型定义 JSON
     */
    public static void restoreDates(JSONObject targetJsonObject, JSONObject typeJsonObject) {
        if (typeJsonObject != null && targetJsonObject != null) {
            Iterator<String> dateIterator = typeJsonObject.keys();
            while (dateIterator.hasNext()) {
                String dateKey = dateIterator.next();
                // Only keys marked "datetime" are converted. A key missing from the target reads
                // as "", fails to parse, is logged and stays unchanged. Milliseconds dropped by
                // the seconds-only format are not restored.
                String dateType = typeJsonObject.optString(dateKey);
                if (TextUtils.equals(dateType, "datetime")) {
                    String dateValue = targetJsonObject.optString(dateKey);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.CHINA);
                    try {
                        Date date = simpleDateFormat.parse(dateValue);
                        targetJsonObject.put(dateKey, date);
                    } catch (ParseException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
