/*
 * Removes one key from a template fetcher's custom fetch params under that map's lock, so the
 * removal cannot interleave with CustomParamsTask writes.
 */
package cn.thinkingdata.remoteconfig.core;

public final class RemoveCustomParamTask implements Runnable {
    private final RemoteConfigFetcher fetcher;
    private final String key;

    public RemoveCustomParamTask(RemoteConfigFetcher fetcher, String key) {
        this.fetcher = fetcher;
        this.key = key;
    }

    @Override
    public void run() {
        synchronized (fetcher.customFetchParams) {
            fetcher.customFetchParams.remove(key);
        }
    }
}
