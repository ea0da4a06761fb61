/*
 * Receiver that passes the alarm intent's NotificationHelper.EXTRA string to showNotification; a
 * missing extra passes null.
 */
package com.m2.m2frame.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a scheduled alarm and shows its notification.
 */
public class AlarmBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper.showNotification(context, intent.getStringExtra(NotificationHelper.EXTRA));
    }
}
