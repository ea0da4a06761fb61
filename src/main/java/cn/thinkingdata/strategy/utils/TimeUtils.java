/*
 * System-clock accessors, plus storage of a task's last trigger status in the strategy
 * preferences.
 */
package cn.thinkingdata.strategy.utils;

import android.content.SharedPreferences;

import cn.thinkingdata.strategy.core.trigger.entity.TriggerContext;

import java.util.TimeZone;

/**
 * 时间与触发状态工具
 */
public final class TimeUtils {
    /** 预置事件，首个为 App 启动事件 */
    public static final String[] PRESET_EVENT_NAMES = {"ta_app_start"};

    public static long currentTimeMillis() {
        // now and getCurrentTime both return this same value.
        return System.currentTimeMillis();
    }

    public static long now() {
        return currentTimeMillis();
    }

    public static long getCurrentTime() {
        return currentTimeMillis();
    }

    public static TimeZone getTimeZone(String appId) {
        // appId is ignored; every app gets the device default zone.
        return TimeZone.getDefault();
    }

    /** Keeps the task's last status per user. */
    public static void saveTriggerContext(TriggerContext context) {
        SharedPreferences preferences = PrefsManager.getInstance().preferences;
        if (preferences != null) {
            // One int per app, task and push source; for example, app a, task 7 and source 1 give
            // key td_trigger_status_a_7_1. A later status overwrites the stored one, and nothing
            // is stored before PrefsManager.init.
            preferences.edit().putInt("td_trigger_status_" + context.appId + "_" + context.taskId + "_" + context.pushSource, context.status).apply();
        }
    }

    public static void reportTrigger(TriggerContext context) {
        Logger2.log("Task (" + context.taskId + ") not triggered, status " + context.status);
        // The log line appears only when Logger2 is enabled, but the status is saved either way.
        saveTriggerContext(context);
    }
}
