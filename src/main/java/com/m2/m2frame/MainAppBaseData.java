package com.m2.m2frame;

import android.app.Application;

import com.m2.m2frame.notification.NotificationHelper;

/**
 * The application: holds itself for the area and starts the SDK, analytics, tracking and the
 * notification channel when the process starts.
 */
public class MainAppBaseData extends Application {
    private static Application application;

    public static Application getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        NOVASDKUtil.getInstance().onCreate(this);
        TDSDKUtil.getInstance().onCreate(this);
        MotuTrackingUtils.getInstance().onCreate(this);
        // No OAID provider in this build, so the OAID lookup ends at once (PlatformInfo.oaid stays "").
        MotuTrackingUtils.getInstance().onOAIDGet(this);
        NotificationHelper.createNotificationChannel(this);
    }
}
