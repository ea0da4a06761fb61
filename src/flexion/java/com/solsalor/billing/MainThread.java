/*
 * Queues an action on the main looper so it runs later on the UI thread.
 */
package com.solsalor.billing;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    public static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
