/*
 * Static registry mapping appId to its remote config instance; getClient looks an instance up
 * under the map's lock and casts it to this subclass.
 */
package cn.thinkingdata.remoteconfig.core;

import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.remoteconfig.TDRemoteConfigSettings;

import java.util.HashMap;

/**
 * 远程配置实例注册表，按 appId 保存；空 appId 指向第一个注册的实例
 */
public final class RemoteConfigClient extends TDRemoteConfigCore {
    public static final HashMap<String, TDRemoteConfigCore> clients = new HashMap<>();
    public static volatile String defaultAppId;

    public RemoteConfigClient(Context context, TDRemoteConfigSettings settings) {
        super(context, settings);
    }

    public static RemoteConfigClient getClient(String appId) {
        synchronized (clients) {
            // A null or empty appId is replaced by defaultAppId; an unknown id returns null.
            return (RemoteConfigClient) clients.get(TextUtils.isEmpty(appId) ? defaultAppId : appId);
        }
    }
}
