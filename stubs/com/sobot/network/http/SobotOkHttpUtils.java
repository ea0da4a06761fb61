// Stand-in for the Sobot SDK's network helper: runs a task on the main thread.
package com.sobot.network.http;

import android.os.Handler;
import android.os.Looper;

public class SobotOkHttpUtils {
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
