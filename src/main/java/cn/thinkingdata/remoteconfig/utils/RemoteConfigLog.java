package cn.thinkingdata.remoteconfig.utils;

import cn.thinkingdata.core.utils.LogUtil;

/**
 * remote config sdk log 工具
 */
public final class RemoteConfigLog {
    public static boolean enabled = false;

    private static final String TAG = "TDRemoteConfigSDK";

    /**
     * log 异常日志，此日志内部做了 debug 判断，外部不用根据 debug 调用
     *
     * @param e 异常
     */
    public static void logException(Exception e) {
        if (enabled) {
            LogUtil.e(TAG, "[ThinkingData] Error: get config fail with reason ", e);
        }
    }

    /**
     * log 错误信息，此日志内部做了 debug 判断，外部不用根据 debug 调用
     *
     * @param msg 错误信息
     */
    public static void logError(String msg) {
        if (enabled) {
            LogUtil.e(TAG, "[ThinkingData] Error: " + msg);
        }
    }

    /**
     * log 指定文案，此日志内部做了 debug 判断，外部不用根据 debug 调用，内部做了 format 处理
     *
     * @param msg 文案
     */
    public static void logInfoFormat(String msg, Object... arg) {
        if (enabled) {
            LogUtil.i(TAG, "[ThinkingData] Info: " + String.format(msg, arg));
        }
    }

    /**
     * log 指定文案，此日志内部做了 debug 判断，外部不用根据 debug 调用
     *
     * @param msg 文案
     */
    public static void logInfo(String msg) {
        if (enabled) {
            LogUtil.i(TAG, "[ThinkingData] Info: " + msg);
        }
    }
}
