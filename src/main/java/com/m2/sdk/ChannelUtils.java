package com.m2.sdk;

import android.app.Activity;

import com.m2.m2frame.AppActivity;

import engine.GameEngine;

/**
 * The bridge between the game engine and the channel. The engine calls the static entry points
 * (init, login, pay, ...), which run the current channel on the UI thread; the channel answers
 * through the on*Respone methods and sends its parameters through the native* methods, both of
 * which go to the engine.
 */
public class ChannelUtils {

    /** The host activity; its showTips() asks whether to leave the game. */
    public static AppActivity actionActivity;

    public static Activity getActivity() {
        return AppActivity.getActivity();
    }

    private static void runOnUiThread(Runnable r) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(r);
        } else {
            r.run();
        }
    }

    // ---- called by the engine

    public static void init(final String ext) {
        runOnUiThread(() -> ChannelAndroid.sharePlatform().init(ext));
    }

    public static void login(final String ext) {
        runOnUiThread(() -> ChannelAndroid.sharePlatform().login(ext));
    }

    public static void logout(final String ext) {
        runOnUiThread(() -> ChannelAndroid.sharePlatform().logout(ext));
    }

    public static void pay(final String ext) {
        runOnUiThread(() -> ChannelAndroid.sharePlatform().pay(ext));
    }

    public static void share(final String ext) {
        runOnUiThread(() -> ChannelAndroid.sharePlatform().share(ext));
    }

    public static void userCenter() {
        runOnUiThread(() -> ChannelAndroid.sharePlatform().userCenter());
    }

    public static void keybackActivity() {
        runOnUiThread(() -> ChannelAndroid.sharePlatform().keybackActivity());
    }

    public static void extenInter(final String topic, final String ext) {
        runOnUiThread(() -> ChannelAndroid.sharePlatform().extenInter(topic, ext));
    }

    // ---- answers to the engine

    public static void onInitedRespone(String data) {
        GameEngine.receive("onInitedRespone", data);
    }

    public static void onLoginRespone(String data) {
        GameEngine.receive("onLoginRespone", data);
    }

    public static void onPayRespone(String data) {
        GameEngine.receive("onPayRespone", data);
    }

    public static void onShareRespone(String data) {
        GameEngine.receive("onShareRespone", data);
    }

    public static void onExtenInterRespone(String topic, String data) {
        GameEngine.receive("onExtenInterRespone", topic, data);
    }

    // ---- channel parameters for the engine

    public static void nativeSetPlatform(int platform) {
        GameEngine.receive("nativeSetPlatform", platform);
    }

    public static void nativeSetChannelParams(int isMotuAccount, int isLangangSystem, int hasUserCenter,
                                              String serverUrl, String backServerUrl, String serverPhpUrl) {
        GameEngine.receive("nativeSetChannelParams", isMotuAccount, isLangangSystem, hasUserCenter,
                serverUrl, backServerUrl, serverPhpUrl);
    }

    public static void nativeSetAdId(String adId) {
        GameEngine.receive("nativeSetAdId", adId);
    }

    public static void nativeSetAssetsUpdateUrl(String url) {
        GameEngine.receive("nativeSetAssetsUpdateUrl", url);
    }
}
