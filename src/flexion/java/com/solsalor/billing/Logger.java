/*
 * Thin wrapper around android.util.Log with one tag per instance; only the debug methods are
 * switched by the flag, and every other level always logs.
 */
package com.solsalor.billing;

import android.util.Log;

public class Logger {

    private static final String TAG_TRUE = "true";
    private static final String TAG_FALSE = "false";

    /**
     * True unless the quoted literal equals "false", as a plain string comparison.
     */
    private static final Boolean DEBUG_ENABLED = !"%IS_DEBUG_MODE%".equals(TAG_FALSE);

    /**
     * Passed unchanged as the tag of every Log call.
     */
    private String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        if (DEBUG_ENABLED) {
            Log.d(tag, message);
        }
    }

    public void debug(String message, Throwable err) {
        if (DEBUG_ENABLED) {
            Log.d(tag, message, err);
        }
    }

    /**
     * Errors, warnings, info and verbose messages ignore DEBUG_ENABLED.
     */
    public void error(String message) {
        Log.e(tag, message);
    }

    public void error(String message, Throwable err) {
        Log.e(tag, message, err);
    }

    public void verbose(String message) {
        Log.v(tag, message);
    }

    public void verbose(String message, Throwable err) {
        Log.v(tag, message, err);
    }

    public void warn(String message) {
        Log.w(tag, message);
    }

    public void warn(String message, Throwable err) {
        Log.w(tag, message, err);
    }

    public void info(String message) {
        Log.i(tag, message);
    }

    public void info(String message, Throwable err) {
        Log.i(tag, message, err);
    }
}
