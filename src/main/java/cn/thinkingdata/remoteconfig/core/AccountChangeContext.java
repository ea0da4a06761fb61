/*
 * Immutable bundle of one remote config instance with the account id and distinct id of an account
 * switch, all set once in the constructor.
 */
package cn.thinkingdata.remoteconfig.core;

/**
 * 账号切换参数
 */
public final class AccountChangeContext {
    public final TDRemoteConfigCore client;
    public final String accountId;
    public final String distinctId;

    public AccountChangeContext(TDRemoteConfigCore client, String accountId, String distinctId) {
        this.client = client;
        this.accountId = accountId;
        this.distinctId = distinctId;
    }
}
