// Stand-in for the ThinkingData core SDK's module starter (AAR-only library): starts the strategy
// module that is present on the class path with the given app id and server URL.
package cn.thinkingdata.core;

import android.content.Context;
import android.util.Log;

public class TDApp {
    public static void init(Context context, TDSettings settings) {
        if (context == null || settings == null) {
            return;
        }
        try {
            Class.forName("cn.thinkingdata.strategy.TDStrategy")
                    .getMethod("init", Context.class, String.class, String.class)
                    .invoke(null, context, settings.appId, settings.serverUrl);
        } catch (Exception e) {
            Log.e("TDApp", "strategy module not started", e);
        }
    }
}
