/*
 * Identifies a scheduled fetch by appId and template code; equality ignores debug.
 */
package cn.thinkingdata.remoteconfig.task;

import android.text.TextUtils;

/**
 * 定时拉取任务，appId 与模板相同即视为同一任务
 */
public final class FetchTask {
    public final String appId;
    public final String templateCode;
    public boolean debug;

    public FetchTask(String appId, String templateCode) {
        this.appId = appId;
        this.templateCode = templateCode;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FetchTask)) {
            return false;
        }
        FetchTask other = (FetchTask) o;
        // Null fields match each other, so two tasks with appId "a" and no template code are
        // equal.
        return TextUtils.equals(appId, other.appId) && TextUtils.equals(templateCode, other.templateCode);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, with null counted as 0, so equal tasks hash
        // alike.
        return (appId == null ? 0 : appId.hashCode()) * 31 + (templateCode == null ? 0 : templateCode.hashCode());
    }
}
