package cn.thinkingdata.strategy.utils;

import android.util.Log;

/**
 * 策略日志：info 总是输出，log 仅在开启后输出
 */
public final class Logger2 {
    private static final String TAG = "TDStrategy";
    public static boolean enabled = false;

    /** Logging can also be switched on with the log level of the tag (setprop log.tag.TDStrategy DEBUG). */
    public static void init() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            enabled = true;
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }
}
