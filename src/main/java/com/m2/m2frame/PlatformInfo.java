package com.m2.m2frame;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's configuration (PLATFORM_ID, CHANNEL_ID, server list URLs, analytics and tracking
 * keys, NOTIFY_ACTIVITY_NAME), read from the manifest's meta-data, and the ids found at run time.
 */
public class PlatformInfo {
    public static String oaid = "";
    public static String mtDeviceId = "";
    public static String mtDeviceIdType = "";
    public static String mtBiDeviceId = "";
    public static String distinctId = "";
    public static String tdDeviceId = "";
    public static String teaChannelId = "";

    public static String getInfoWithKey(String key, String defaultValue) {
        return getInfoWithKey(MainAppBaseData.getApplication(), key, defaultValue);
    }

    /** A number in the meta-data is returned as its text; a missing key gives defaultValue. */
    public static String getInfoWithKey(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
