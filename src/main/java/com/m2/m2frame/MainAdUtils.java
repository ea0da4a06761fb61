/*
 * Sends ad calls to one ad-network helper singleton. showVideo picks the helper from the platid
 * string. The lifecycle hooks forward pause and resume to IronSourceUtil and destroy to FBAdUtil.
 * GlobalFuntion reaches these static methods by reflection.
 */
package com.m2.m2frame;

// 广告管理类，每个广告平台在这里添加对应的instance
public class MainAdUtils {
    public static void init() {

    }

    public static void showVideo(String platid) {
        // A platid that matches no case shows nothing, and a null platid makes the String switch
        // throw NullPointerException.
        switch (platid) {
            case "vungle":
                VungleUtil.getInstance().showVideo();
                return;
            case "admob":
                AdmobUtil.getInstance().showVideo();
                return;
            case "fbad":
                FBAdUtil.getInstance().showVideo();
                return;
            case "irons":
                IronSourceUtil.getInstance().showVideo();
                return;
            case "GDTSDK":
                GDTSdkUtil.getInstance().showVideo();
                return;
            case "unity":
                UnityAdUtil.getInstance().showVideo();
                return;
        }
    }

    public static void onPause() {
        IronSourceUtil.getInstance().onPause();
    }

    public static void onResume() {
        IronSourceUtil.getInstance().onResume();
    }

    public static void onDestroy() {
        FBAdUtil.getInstance().onDestroy();
    }
}
