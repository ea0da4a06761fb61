/*
 * Merges a JSON object of custom fetch params into one template's fetcher, holding the fetcher's
 * customFetchParams lock while it writes.
 */
package cn.thinkingdata.remoteconfig.core;

import java.util.Iterator;

import org.json.JSONObject;

public final class CustomParamsTask implements Runnable {
    private final RemoteConfigFetcher fetcher;
    private final JSONObject params;

    public CustomParamsTask(RemoteConfigFetcher fetcher, JSONObject params) {
        this.fetcher = fetcher;
        this.params = params;
    }

    @Override
    public void run() {
        // A null object is a no-op; a key already present is overwritten with the new value.
        if (params == null) {
            return;
        }
        synchronized (fetcher.customFetchParams) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                fetcher.customFetchParams.put(key, params.opt(key));
            }
        }
    }
}
