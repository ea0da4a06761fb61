/*
 * Plain mutable holder for one t_event row, filled and read by StrategyDatabase.
 */
package cn.thinkingdata.strategy.storage.db;

public final class EventRecord {

    public long id;
    public String appId;
    public String clientUid;
    public String taskId;
    public int triggerId;
    public String key;
    public String event;
    public double num;

}
