/*
 * Static entry point for the host app: each call forwards to the shared DataManager or
 * DeviceInfoManager singleton, so init must run first or the three id getters return empty
 * strings.
 */
package com.m2.motutracking;

import android.app.Application;
import android.content.Context;

import com.m2.motutracking.mgr.DeviceInfoManager;

public class M2AdTracking {

    public static void init(Application application, M2InitParams initParams) {
        com.m2.motutracking.mgr.DataManager.getInstance().init(application, initParams);
    }

    public static String getDeviceId() {
        return com.m2.motutracking.mgr.DataManager.getInstance().getDeviceId();
    }

    public static String getDeviceIdType() {
        return com.m2.motutracking.mgr.DataManager.getInstance().getDeviceIdType();
    }

    public static String getBiDeviceId() {
        return com.m2.motutracking.mgr.DataManager.getInstance().getBiDeviceId();
    }

    /**
     * Uses the context overload, which keeps the first emulator verdict in memory and also stores
     * it through Utils for later runs.
     */
    public static boolean isSimulator(Context context) {
        return DeviceInfoManager.getInstance().isEmulator(context);
    }
}
