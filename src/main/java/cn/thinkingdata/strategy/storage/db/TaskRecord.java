/*
 * Mutable record of one task's raw data and version for an app and client user.
 */
package cn.thinkingdata.strategy.storage.db;

public final class TaskRecord {
    public String appId;
    public String clientUid;
    public String taskId;
    public String rawData;
    public long taskVersion;
}
