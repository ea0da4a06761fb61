/*
 * Stores and reads values in one private preferences file. The typed putter or getter is chosen by
 * the runtime class of the value or of the default. Anything other than Boolean, Integer, Long or
 * Float is written as its string form. For example, a Double 1.5 is saved as "1.5" and can only be
 * read back with a String default.
 */
package td.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by value type: a value is read back in the type of the given default.
 */
public class SPUtils {
    private static final String FILE_NAME = "td_sp_utils";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // String.valueOf turns a null value into the text "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk asynchronously; the in-memory preferences already hold the new
        // value when put returns.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Boolean) {
            // Reading a key with a default of a different type than the stored one throws
            // ClassCastException from SharedPreferences.
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        }
        // A null default, or one of any other type, returns null without reading the key.
        return null;
    }
}
