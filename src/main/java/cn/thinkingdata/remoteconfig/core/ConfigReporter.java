/*
 * Keeps the templates of one appId keyed by template code, with a null or empty code stored under
 * "default". updateSettings creates or updates fetchers and getFetcher looks them up, both under
 * the fetchers map's own lock, which other tasks also take before reading the map. enabled,
 * storage and userId are set by TDRemoteConfigCore.init, and fetch refuses to run until enabled is
 * true.
 */
package cn.thinkingdata.remoteconfig.core;

import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.core.sp.AbstractStoragePlugin;
import cn.thinkingdata.remoteconfig.TDRemoteConfigSettings;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 一个 appId 下的模板注册表，以及当前用户和账号存储
 */
public final class ConfigReporter {
    public final Context context;
    public final String appId;
    public volatile boolean enabled;
    public volatile AbstractStoragePlugin storage;
    public volatile String userId = "";
    public final HashMap<String, RemoteConfigFetcher> fetchers = new HashMap<>();

    public ConfigReporter(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /** "" names the default template. */
    public RemoteConfigFetcher getFetcher(String templateCode) {
        synchronized (fetchers) {
            // Same null-or-empty mapping as updateSettings, so a templateCode of null or "" finds
            // the fetcher registered as "default".
            return fetchers.get(TextUtils.isEmpty(templateCode) ? "default" : templateCode);
        }
    }

    /**
     * Registers a new template, or takes a changed server URL or mode for a known one; true when
     * a fetch is due.
     */
    public boolean updateSettings(TDRemoteConfigSettings settings) {
        synchronized (fetchers) {
            String code = TextUtils.isEmpty(settings.templateCode) ? "default" : settings.templateCode;
            RemoteConfigFetcher fetcher = fetchers.get(code);
            if (fetcher == null) {
                fetcher = new RemoteConfigFetcher(context, settings, this);
                JSONObject custom = settings.getCustomFetchParams();
                if (custom != null) {
                    Iterator<String> keys = custom.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Custom fetch params are copied only when a template is first registered;
                        // later calls for a known template leave them untouched.
                        fetcher.customFetchParams.put(key, custom.opt(key));
                    }
                }
                fetchers.put(code, fetcher);
                return true;
            }
            // TextUtils.equals treats two nulls as equal, so an unchanged null URL with the same
            // mode returns false.
            if (TextUtils.equals(fetcher.settings.serverUrl, settings.serverUrl) && fetcher.settings.mode == settings.mode) {
                return false;
            }
            // Both fields are updated before buildRequestUrl runs, so the rebuild sees the new
            // server URL and mode together.
            fetcher.settings.serverUrl = settings.serverUrl;
            fetcher.settings.mode = settings.mode;
            fetcher.buildRequestUrl();
            return true;
        }
    }
}
