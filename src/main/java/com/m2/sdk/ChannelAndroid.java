/*
 * Keeps channel configuration in mutable static fields and chooses and creates the channel
 * implementation for the app. initChannelParam reads adId and the server list URLs from
 * PlatformInfo once, guarded by hasInited, and both setChannelPraram and getCurrentPlatform call
 * it first. setChannelPraram then pushes the values to native code through ChannelUtils.
 * sharePlatform lazily builds one ChannelBase by reflection from sChanelBaseClassName, so the
 * class name must be set before its first call for that choice to count.
 */
package com.m2.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.m2.m2frame.AppActivity;
import com.m2.m2frame.ChannelBase;
import com.m2.m2frame.PlatformInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ChannelAndroid {

    public static int CHANNEL_ANDROID_MOTU = 2;
    public static int CHANNEL_ANDROID_GFMOTU = 3;
    public static int CHANNEL_ANDROID_BILIBILI = 6;
    public static int CHANNEL_ANDROID_TAPTAP = 5;
    public static int CHANNEL_HAIWAI_START = 3000;
    public static int CHANNEL_HW_ANDROID_START = 3100;
    /**
     * Equals 3101; setChannelBaseClassName compares PLATFORM_ID with it to pick the Google
     * implementation.
     */
    public static int CHANNEL_ANDROID_INTER_GOOGLE = CHANNEL_HW_ANDROID_START + 1;
    public static int CHANNEL_ANDROID_37 = 2118;
    public static int CHANNEL_ANDROID_9377 = 2117;
    public static int CHANNEL_ANDROID_CHANGMENG = 2116;


    public static int CHANNEL_ANDROID_INTER_XINGHUI = 4101;
    public static int CHANNEL_ANDROID_INTER_MUYOU = 4102;


    /**
     * Written only by setPlatform and sharePlatform, which reassigns it to its own value through
     * getCurrentPlatform.
     */
    public static int currPlatform;
    public static int currChannel;
    public static int ignoreUpdate;

    public static int hasUserCenter;

    public static Boolean selfUpdate = false;

    public static boolean hasObb = false;

    public static int versionCode;
    public static String serverPhpUrl = "";
    public static String obbPhpUrl = "";
    public static String masterUrl = "";
    public static String paynotifyUrl = "";
    public static String getPaydataUrl = "";
    public static String getIndexHtmlUrl = "";
    public static String checkversionUrl = "";

    public static String serverUrl = "";
    public static String backServerUrl = "";
    public static String assetsUpdateUrl = "";
    public static String soUpdateUrl = "";
    public static String apkUpdateUrl = "";

    public static String adId = "0";

    public static int isMotuAccount;

    public static int isLangangSystem;

    public static String reyunKey = "";
    public static String tapdbAppid = "";

    public static String sChanelBaseClassName = "";
    /**
     * Once true, initChannelParam reads nothing again, so later PlatformInfo values are not picked
     * up.
     */
    public static  boolean hasInited=false;

    private static ChannelBase platform = null;

    public static void setPlatform(int currPlatform) {
        ChannelAndroid.currPlatform = currPlatform;
    }

    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        // Null is also returned when the package is not found, has no meta-data or lacks the key,
        // and Bundle.getString gives null for a value that is not a String, such as numeric
        // meta-data.
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return apiKey;
    }

    // 传入渠道参数到JNI
    public static void setChannelPraram() {
        initChannelParam();
        com.m2.sdk.ChannelUtils.nativeSetPlatform(currPlatform);
        // These values are the ones left by initChannelParam, so the URLs are either PlatformInfo
        // values or the fields' earlier contents.
        com.m2.sdk.ChannelUtils.nativeSetChannelParams(isMotuAccount, isLangangSystem, hasUserCenter, serverUrl, backServerUrl, serverPhpUrl);
        com.m2.sdk.ChannelUtils.nativeSetAdId(adId);
        com.m2.sdk.ChannelUtils.nativeSetAssetsUpdateUrl(assetsUpdateUrl);
    }

    public static String getFromAssets(String fileName) {
        String Result = "";
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(AppActivity.getContext().getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            // Lines are joined with no separator, so "a" and "b" on two lines give "ab"; on a
            // failure the text read so far is returned.
            while ((line = bufReader.readLine()) != null)
                Result += line;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return Result;
    }

    // 初始化渠道参数
    public static void initChannelParam() {
        if(hasInited)
            return;

        try {
            // Any exception leaves adId at its initial "0".
            adId = PlatformInfo.getInfoWithKey("CHANNEL_ID", "0");
        } catch(Exception e) {
            e.printStackTrace();
        }

        // 渠道相关参数
        serverUrl = PlatformInfo.getInfoWithKey("SERVER_LIST_URL",serverUrl);
        // The current values serve as defaults, so a missing key keeps the field's prior content.
        backServerUrl = PlatformInfo.getInfoWithKey("SERVER_LIST_BACK_URL",backServerUrl);
        hasInited=true;
    }

    public static int getCurrentPlatform() {
        initChannelParam();
        return currPlatform;
    }

    /**
     * 获取当前单例
     */
    public static synchronized ChannelBase sharePlatform() {
        // The method is synchronized, so concurrent first calls make one instance, and after that
        // a changed class name has no effect.
        if (platform != null) return platform;

        if (platform == null) {
            // This call also runs initChannelParam if it has not run yet.
            currPlatform = getCurrentPlatform();

            platform = createChannelBase(sChanelBaseClassName);

        }
        return platform;
    }

    public static void setChannelBaseClassName(String className){
        sChanelBaseClassName = className;
    }

    public static void setChannelBaseClassName(){
        String platformId = PlatformInfo.getInfoWithKey("PLATFORM_ID","");
        // A missing or empty PLATFORM_ID falls back to "2", the value of CHANNEL_ANDROID_MOTU,
        // which selects MainChannelBase.
        if (platformId== null||"".equals(platformId)) {
            platformId = "2";
        }
        // A non-numeric id throws NumberFormatException here; "3101" picks GoogleChannelBase and
        // every other number picks MainChannelBase.
        int platForm = Integer.parseInt(platformId);
        if (platForm==CHANNEL_ANDROID_INTER_GOOGLE){
            sChanelBaseClassName = "com.m2.m2frame.GoogleChannelBase";
        }else{
            sChanelBaseClassName = "com.m2.m2frame.MainChannelBase";
        }
    }




    /**
     * 创建实体
     */
    public static ChannelBase createChannelBase(String className) {
        ChannelBase base = null;
        try {
            Class<?> clazz;
            // The base ChannelBase class is loaded while sChanelBaseClassName still holds its
            // initial value; otherwise the className argument is used.
            clazz = Class.forName(sChanelBaseClassName=="" ? "com.m2.m2frame.ChannelBase" : className);
            try {
                // The class needs an accessible no-argument constructor, and each failure becomes
                // a RuntimeException, so null is never returned.
                base = (ChannelBase) clazz.newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException("实例化异常！", e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("这个实体类不存在！", e);
        }
        return base;
    }
}
