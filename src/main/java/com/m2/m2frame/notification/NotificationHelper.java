/*
 * Schedules and shows local notifications. Each alarm carries a JSON payload, built from the key
 * constants below, as an intent extra. The setAlarm overloads write that JSON and hand it to
 * AlarmManager as a broadcast PendingIntent. showNotification parses the same keys back, builds
 * the notification and, for a repeating payload, schedules the next alarm through setAlarm. The
 * request code doubles as the notification id, so setAlarm, cancelAlarm and the shown notification
 * all refer to the same slot.
 */
package com.m2.m2frame.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.m2.m2frame.PlatformInfo;
import com.m2.m2frame.XSupportHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {
    static final String TAG = "NotificationHelper";
    static final String ACTION_SUFFIX = ".M2RECEIVER";
    /**
     * Default channel, used when a payload names no sound; a payload with a sound gets its own
     * channel whose ID is the sound name.
     */
    static String CHANNEL_ID = "M2";
    static String CHANNEL_NAME = "M2Push";

    /**
     * JSON keys shared by the payload writers and showNotification; in stored payloads LONG_TIME
     * is an absolute epoch time in milliseconds, but in the input to setAlarmWithData it is a
     * delay in seconds.
     */
    public static final String LONG_TIME = "time";
    public static final String INT_ID = "notification_id";
    public static final String BOOL_ADD_NUM = "add_number";
    public static final String BOOL_ONCE = "is_once";
    public static final String STR_SOUND = "sound";
    public static final String STR_MSG = "message";
    public static final String STR_LARGE_ICON = "large_icon";
    public static final String EXTRA = "extra";

    /**
     * Does nothing below Android O; creating a channel whose ID already exists does not reset the
     * user's settings for it, so calling this on every start is fine.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Reads the payload, resolves the activity to open on tap, picks or creates the channel,
     * builds and posts the notification under notifyId, then reschedules it one day later unless
     * the payload is one-shot.
     */
    public static void showNotification(Context context, String extra) {
        int notifyId = 0;
        long when = 0L;
        boolean add_number = false;
        // Defaults to one-shot, so only an explicit false under BOOL_ONCE makes the notification
        // repeat.
        boolean once = true;
        String sound = "";
        String msg = "";
        String largeIcon = "";
        /// 解析extra中的数据
        try {
            JSONObject extraJSON = new JSONObject(extra);
            if (extraJSON.has(STR_MSG)){
                msg = extraJSON.getString(STR_MSG);
            }
            if (extraJSON.has(INT_ID)){
                notifyId = extraJSON.getInt(INT_ID);
            }
            if (extraJSON.has(BOOL_ADD_NUM) && extraJSON.getBoolean(BOOL_ADD_NUM)){
                add_number = true;
            }
            if (extraJSON.has(BOOL_ONCE) && !extraJSON.getBoolean(BOOL_ONCE)){
                once = false;
            }
            if (extraJSON.has(LONG_TIME)){
                when = extraJSON.getLong(LONG_TIME);
            }
            if (extraJSON.has(STR_SOUND)){
                sound = extraJSON.getString(STR_SOUND);
            }
            if (extraJSON.has(STR_LARGE_ICON)){
                largeIcon = extraJSON.getString(STR_LARGE_ICON);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /// 创建pendingIntent用以点击通知跳到App界面
        String className = PlatformInfo.getInfoWithKey(context, "NOTIFY_ACTIVITY_NAME", "");
        Log.i(TAG, "class Name:" + className);
        Class mainClass = null;
        try {
            mainClass = Class.forName(className);
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // If the class cannot be loaded, nothing is shown and a repeating notification is not
        // rescheduled either, so its chain of alarms ends here.
        if (mainClass == null) {
            return;
        }
        Intent intent = new Intent(context, mainClass);
        // NEW_TASK is needed because the context here need not be an activity; SINGLE_TOP reuses
        // the activity if it is already on top instead of stacking a copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1002, intent, PendingIntent.FLAG_IMMUTABLE);

        // A non-empty sound name is used as the channel ID, since from Android O sound is a
        // per-channel setting; that channel is created here with the sound.
        String channelID = CHANNEL_ID;
        if (!sound.equals("")) {
            channelID = sound;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(sound, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                int soundId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
                if (soundId > 0) {
                    channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                }
                context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
            }
        }
        // A drawable named push_icon takes precedence; without one, the app's launcher icon is
        // used.
        int largeIconId = context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName());
        if (largeIconId <= 0) {
            largeIconId = context.getApplicationInfo().icon;
        }
        Notification notification = XSupportHelper.buildNotification(context,
                channelID,
                largeIconId,
                contentIntent,
                msg,
                sound,
                largeIcon);
        // Adds one to whatever number the builder set, which launchers may show as a badge count.
        if (add_number) {
            notification.number += 1;
        }
        XSupportHelper.showNotification(context, notification, notifyId);

        // The next run is 86,400,000 ms (24 h) after the scheduled time, not after now, so late
        // delivery does not shift the schedule. The rescheduled payload keeps the sound but carries
        // no large icon.
        if (!once) {
            // 重复通知: 一天后再次提醒
            setAlarm(context, msg, when + 86400000L, sound, add_number, notifyId, once);
        }
    }

    /**
     * Converts a relative schedule into an absolute one and stores the payload as given, so keys
     * such as large_icon survive. Example: time 60 with id 7 sets an alarm at now + 60,000 ms
     * under request code 7. A missing id or time reads as 0, firing at once under code 0.
     */
    public static void setAlarmWithData(Context context, String extra) {
        try {
            JSONObject data = new JSONObject(extra);
            int requestCode = data.optInt(INT_ID);
            int timeInterval = data.optInt(LONG_TIME);
            long when = System.currentTimeMillis() + timeInterval * 1000L;
            data.put(LONG_TIME, when);
            setAlarm(context, data.toString(), when, requestCode);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the full overload with no sound, so the payload has no sound key and the default
     * channel is used.
     */
    public static void setAlarm(Context context, String content, long when, boolean bAddNum, int requestCode, boolean bOnce) {
        setAlarm(context, content, when, "", bAddNum, requestCode, bOnce);
    }

    /**
     * Builds the JSON payload that showNotification reads; when is an absolute epoch time in ms
     * and is stored so a repeat can add a day to it, and the sound key is written only when
     * non-empty.
     */
    public static void setAlarm(Context context, String msg, long when, String sound, boolean bAddNum, int requestCode, boolean bOnce) {
        JSONObject data = new JSONObject();
        try {
            data.put(STR_MSG, msg);
            data.put(BOOL_ADD_NUM, bAddNum);
            data.put(INT_ID, requestCode);
            data.put(BOOL_ONCE, bOnce);
            data.put(LONG_TIME, when);
            if (!sound.equals("")) {
                data.put(STR_SOUND, sound);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAlarm(context, data.toString(), when, requestCode);
    }

    /**
     * Arms one RTC_WAKEUP alarm that broadcasts the payload. The alarm is keyed by request code,
     * so scheduling again with the same code replaces the earlier alarm and its extras.
     */
    private static void setAlarm(Context context, String extra, long when, int requestCode) {
        Intent i = new Intent();
        String actionStr = context.getPackageName() + ACTION_SUFFIX;
        i.setAction(actionStr);
        Log.i(TAG, actionStr);
        // From Android O, implicit broadcasts do not reach manifest-declared receivers, so the
        // receiver class is named explicitly there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            i.setClass(context.getApplicationContext(), AlarmBroadcast.class);
        }
        i.putExtra(EXTRA, extra);
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // From Android S, exact alarms need the user's permission; without it the alarm is still
        // set, but the system may deliver it late.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pending);
        }else {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pending);
        }
        Log.i(TAG, "send notification:" + extra);
    }

    /**
     * Rebuilds an intent with the same action, component and request code as setAlarm; extras are
     * not part of PendingIntent matching, so this finds the alarm without its payload.
     */
    public static void cancelAlarm(Context context, int requestCode) {
        Intent i = new Intent();
        String actionStr = context.getPackageName() + ACTION_SUFFIX;
        i.setAction(actionStr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            i.setClass(context.getApplicationContext(), AlarmBroadcast.class);
        }
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pending);
    }
}
