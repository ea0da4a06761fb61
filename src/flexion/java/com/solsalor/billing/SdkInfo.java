/*
 * Key names for the app token and the SDK version value.
 */
package com.solsalor.billing;

public abstract class SdkInfo {
    public static final String APP_TOKEN_KEY = "com.solsalor.fdk.apptoken";
    public static final String VERSION_KEY = "fsdk.version";
}
