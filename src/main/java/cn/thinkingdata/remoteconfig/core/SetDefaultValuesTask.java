/*
 * Parses a JSON string of default values and hands the result to one template's fetcher.
 */
package cn.thinkingdata.remoteconfig.core;

import cn.thinkingdata.remoteconfig.utils.RemoteConfigLog;

import org.json.JSONObject;

public final class SetDefaultValuesTask implements Runnable {
    private final TDRemoteConfigCore client;
    private final RemoteConfigFetcher fetcher;
    private final String json;

    public SetDefaultValuesTask(TDRemoteConfigCore client, RemoteConfigFetcher fetcher, String json) {
        this.client = client;
        this.fetcher = fetcher;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            fetcher.setDefaultParams(new JSONObject(json));
        } catch (Exception e) {
            RemoteConfigLog.logError("default values of appId " + client.appId + " are not JSON: " + e.getMessage());
        }
    }
}
