// Stand-in for the ThinkingData core SDK's storage plugin (AAR-only library): numbered slots kept
// in one SharedPreferences file; subclasses name the key and the default of each slot.
package cn.thinkingdata.core.sp;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class AbstractStoragePlugin {
    protected final SharedPreferences preferences;

    protected AbstractStoragePlugin(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected abstract String keyOf(int type);

    /** A Long default makes the slot a long slot, otherwise it holds a String. */
    protected abstract Object defaultOf(int type);

    public Object get(int type) {
        Object def = defaultOf(type);
        if (def instanceof Long) {
            return preferences.getLong(keyOf(type), (Long) def);
        }
        return preferences.getString(keyOf(type), (String) def);
    }

    public void save(int type, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Long) {
            editor.putLong(keyOf(type), (Long) value);
        } else {
            editor.putString(keyOf(type), value == null ? null : value.toString());
        }
        editor.apply();
    }
}
