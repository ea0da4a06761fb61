// Stand-in for fuel-android's AndroidEnvironment (an AAR; Fuel loads this class by name): Fuel's response callbacks run on the main thread.
package com.github.kittinunf.fuel.android.util;

import android.os.Handler;
import android.os.Looper;

import com.github.kittinunf.fuel.core.Environment;

import java.util.concurrent.Executor;

public class AndroidEnvironment implements Environment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Executor callbackExecutor = handler::post;

    @Override
    public Executor getCallbackExecutor() {
        return callbackExecutor;
    }

    @Override
    public void setCallbackExecutor(Executor executor) {
        callbackExecutor = executor;
    }
}
