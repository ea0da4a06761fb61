/*
 * Ties one appId to its template registry, its storage file and the HTTP fetch. The constructor
 * registers the first template and creates storage; the static init must then run to load the user
 * and cached configs and set reporter.enabled, without which fetch returns at once. A fetch builds
 * a request from the current identity, posts it, parses the response, and either applies the
 * result to the fetcher or marks the template pending for the scheduler. reporter and fetcher
 * point to one ConfigReporter.
 */
package cn.thinkingdata.remoteconfig.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import cn.thinkingdata.core.network.TDNetResponse;
import cn.thinkingdata.core.router.provider.IAnalyticsProvider;
import cn.thinkingdata.remoteconfig.TDRemoteConfigSettings;
import cn.thinkingdata.remoteconfig.model.RemoteConfigResult;
import cn.thinkingdata.remoteconfig.sp.TemplateStoragePlugin;
import cn.thinkingdata.remoteconfig.task.ClientParamsManager;
import cn.thinkingdata.remoteconfig.user.UserIdentity;
import cn.thinkingdata.remoteconfig.utils.JsonUtils;
import cn.thinkingdata.remoteconfig.utils.ProviderHolder;
import cn.thinkingdata.remoteconfig.utils.RemoteConfigLog;
import cn.thinkingdata.remoteconfig.utils.RemoteConfigUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 每个 appId 一个远程配置实例：模板注册表（fetcher / reporter 为同一对象）、存储和拉取
 */
public class TDRemoteConfigCore {
    public final Context context;
    public final String appId;
    public final ConfigReporter reporter;
    public final ConfigReporter fetcher;
    public final TemplateStoragePlugin storage;
    /** 离线时待拉取的模板 */
    public final Set<String> pendingTemplates = Collections.synchronizedSet(new HashSet<String>());

    public TDRemoteConfigCore(Context context, TDRemoteConfigSettings settings) {
        this.context = context.getApplicationContext();
        this.appId = settings.appId;
        this.storage = new TemplateStoragePlugin(this.context, appId, settings.templateCode);
        this.reporter = new ConfigReporter(this.context, appId);
        this.fetcher = reporter;
        // Registers the first template; the returned flag saying whether a fetch is due is not
        // used here.
        reporter.updateSettings(settings);
        ClientParamsManager.getInstance().init(this.context);
    }

    public static TemplateStoragePlugin getStorage(TDRemoteConfigCore core) {
        return core.storage;
    }

    public static Set<String> getPending(TDRemoteConfigCore core) {
        return core.pendingTemplates;
    }

    /**
     * Loads the stored user and each template's cached config, then enables fetching.
     */
    public static void init(TDRemoteConfigCore core) {
        ConfigReporter reporter = core.reporter;
        reporter.storage = core.storage;
        // Key 1003 holds the stored user id, which defaults to "" when nothing was saved.
        String userId = (String) core.storage.get(1003);
        IAnalyticsProvider provider = ProviderHolder.getProvider();
        // Without a stored id, the provider's distinct id is used when a provider is present;
        // otherwise userId stays as read.
        if (TextUtils.isEmpty(userId) && provider != null) {
            userId = provider.getDistinctId(core.appId);
        }
        reporter.userId = userId;
        synchronized (reporter.fetchers) {
            for (RemoteConfigFetcher fetcher : reporter.fetchers.values()) {
                fetcher.initStorage();
                fetcher.buildRequestUrl();
                // Takes the defaultParams lock that getData also holds around its load and copy,
                // so the two do not interleave on one fetcher.
                synchronized (fetcher.defaultParams) {
                    fetcher.loadCachedConfig();
                }
            }
        }
        // Set last, so fetch refuses to run until every registered fetcher has been prepared.
        reporter.enabled = true;
    }

    /**
     * Returns (fetched config, default config) as copies, or null for an unknown template.
     */
    public Pair<JSONObject, JSONObject> getData(String configName) {
        RemoteConfigFetcher fetcher = reporter.getFetcher(configName);
        if (fetcher == null) {
            return null;
        }
        // initStorage and loadCachedConfig run here on every call, not only in init, so a template
        // registered after init is handled the same way.
        fetcher.initStorage();
        synchronized (fetcher.defaultParams) {
            fetcher.loadCachedConfig();
            return new Pair<>(JsonUtils.copyJsonObject(fetcher.configCache), JsonUtils.copyJsonObject(fetcher.defaultConfig));
        }
    }

    /**
     * Builds the request for the current user and fetches. Calls counted against the per-minute
     * limit are refused while it is exceeded.
     */
    public void fetch(String templateCode, int type, boolean counted) {
        RemoteConfigFetcher fetcher = reporter.getFetcher(templateCode);
        // Returns silently for an unknown template or before init has set enabled.
        if (fetcher == null || !reporter.enabled) {
            return;
        }
        // Only counted calls are checked against the frequency limit; uncounted calls bypass it.
        if (counted && fetcher.isFetchTooFrequent()) {
            return;
        }
        IAnalyticsProvider provider = ProviderHolder.getProvider();
        // With a provider, both ids come from it; without one, the account id comes from storage
        // key 1004 and the distinct id is "".
        String accountId = provider != null ? provider.getAccountId(appId) : (String) storage.get(1004);
        String distinctId = provider != null ? provider.getDistinctId(appId) : "";
        UserIdentity identity = new UserIdentity(accountId, distinctId, reporter.userId, (String) storage.get(1010));
        fetch(templateCode, type, RemoteConfigUtils.buildConfigRequest(context, appId, fetcher, identity), counted);
    }

    public void fetch(String templateCode, int type, JSONObject body, boolean counted) {
        RemoteConfigFetcher fetcher = reporter.getFetcher(templateCode);
        if (fetcher == null || fetcher.baseUrl == null) {
            return;
        }
        if (counted) {
            // Counted before the request is sent, so requests that fail still count toward the
            // limit.
            fetcher.incrementFetchCount();
        }
        RemoteConfigLog.logInfoFormat("fetch config (type %d) from %s", type, fetcher.baseUrl);
        RemoteConfigResult result = RemoteConfigUtils.parseFetchResponse(post(fetcher.baseUrl, body.toString()), appId);
        if (result == null) {
            // A null result marks the template pending; the scheduler's normal timer then fetches
            // it on its next tick even if the config has not expired.
            pendingTemplates.add(fetcher.settings.templateCode);
            return;
        }
        fetcher.showDebugInfo(result.code);
        if (result.code == 0) {
            fetcher.handleFetchResult(result);
        } else {
            RemoteConfigLog.logError("fetch config fail with code = " + result.code + " , msg = " + result.msg);
            fetcher.switchToNormalMode();
        }
    }

    /** POSTs the JSON body; null when the server cannot be reached. */
    public static TDNetResponse post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            TDNetResponse response = new TDNetResponse();
            response.statusCode = connection.getResponseCode();
            response.msg = connection.getResponseMessage();
            response.responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection reports the status line under a null key, which a TreeMap
                // ordered by CASE_INSENSITIVE_ORDER cannot hold, so that entry is skipped.
                if (header.getKey() != null) {
                    response.responseHeaders.put(header.getKey(), header.getValue());
                }
            }
            // Status 400 and above reads the error stream, which can be null when no body was
            // sent; the response then carries an empty string as data.
            InputStream in = response.statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    data.write(buffer, 0, n);
                }
                in.close();
            }
            response.responseData = new String(data.toByteArray(), StandardCharsets.UTF_8);
            return response;
        } catch (Exception e) {
            RemoteConfigLog.logException(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
