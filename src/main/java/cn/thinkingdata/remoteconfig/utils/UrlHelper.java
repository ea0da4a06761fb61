/*
 * Process-wide singleton for the application context: init keeps only the first non-null context
 * it stores, and later calls are ignored.
 */
package cn.thinkingdata.remoteconfig.utils;

import android.content.Context;

/**
 * 保存应用上下文
 */
public final class UrlHelper {
    private static final UrlHelper INSTANCE = new UrlHelper();
    public Context context;

    public static UrlHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }
}
