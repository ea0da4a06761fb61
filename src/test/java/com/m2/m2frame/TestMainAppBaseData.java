package com.m2.m2frame;

import android.provider.Settings;

import java.util.Random;

/**
 * The device's part of the start under Robolectric, which picks this class for the manifest's application by its
 * name: a device has its Android ID before any app starts, and Robolectric's has none; and the servers it talks to
 * (the stand-ins, GameStart.startServers()) are up before it starts.
 */
public class TestMainAppBaseData extends MainAppBaseData {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        try {
            GameStart.startServers();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
