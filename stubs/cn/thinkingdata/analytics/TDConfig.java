// Stand-in for the ThinkingData analytics SDK's instance config (AAR-only library).
package cn.thinkingdata.analytics;

import android.content.Context;

public class TDConfig {
    public enum ModeEnum { NORMAL, DEBUG }

    public final Context context;
    public final String appId;
    public final String serverUrl;
    public ModeEnum mode = ModeEnum.NORMAL;
    public boolean autoPush;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(context, appId, serverUrl);
    }

    public void enableAutoPush() {
        autoPush = true;
    }

    /**
     * Only stores the mode, whereas in the SDK's DEBUG mode each event is sent to the debug
     * endpoint at once and checked there.
     */
    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
