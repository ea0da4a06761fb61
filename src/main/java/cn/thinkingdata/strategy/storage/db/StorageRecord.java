/*
 * Mutable record keyed by app, client user and task id.
 */
package cn.thinkingdata.strategy.storage.db;

public final class StorageRecord {
    public String appId;
    public String clientUid;
    public String taskId;
}
