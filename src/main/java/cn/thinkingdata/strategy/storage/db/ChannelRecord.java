/*
 * Immutable holder that ties an app id and a push id to a channel id; all three are fixed at
 * construction.
 */
package cn.thinkingdata.strategy.storage.db;

public final class ChannelRecord {
    public final String appId;
    public final String pushId;
    public final String channelId;

    public ChannelRecord(String appId, String pushId, String channelId) {
        this.appId = appId;
        this.pushId = pushId;
        this.channelId = channelId;
    }
}
