// Stand-in for the Sobot customer-service SDK entry point: records what it is asked; no chat server.
package com.sobot.chat;

import android.content.Context;

import com.sobot.chat.api.model.Information;

import java.util.LinkedHashMap;
import java.util.Map;

public class ZCSobotApi {
    public static String appKey;
    public static String partnerId;
    public static boolean showDebug;
    public static String language;
    public static final Map<Integer, Boolean> switchMarks = new LinkedHashMap<>();
    /** The information of the last chat that was opened. */
    public static Information openedChat;

    public static void initSobotSDK(Context context, String appkey, String partnerid) {
        appKey = appkey;
        partnerId = partnerid;
    }

    public static void setSwitchMarkStatus(int mark, boolean status) {
        switchMarks.put(mark, status);
    }

    public static void setShowDebug(Boolean isShowDebug) {
        showDebug = isShowDebug;
    }

    public static void setInternationalLanguage(Context context, String lang, boolean isReWrite) {
        language = lang;
    }

    public static void openZCChat(Context context, Information info) {
        openedChat = info;
    }
}
