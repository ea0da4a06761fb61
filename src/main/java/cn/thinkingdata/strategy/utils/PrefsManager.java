/*
 * Process-wide holder of the strategy SharedPreferences. Until init has succeeded, preferences is
 * null and setModifyTime does nothing.
 */
package cn.thinkingdata.strategy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 策略 SDK 的本地缓存
 */
public final class PrefsManager {
    private static final PrefsManager INSTANCE = new PrefsManager();
    public SharedPreferences preferences;

    public static PrefsManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // Only the first call with a non-null context opens the file; later calls leave it
        // unchanged.
        if (preferences == null && context != null) {
            preferences = context.getSharedPreferences("td_strategy_prefs", Context.MODE_PRIVATE);
        }
    }

    public void setModifyTime(String time) {
        if (preferences != null) {
            preferences.edit().putString("td_modify_time", time).apply();
        }
    }
}
