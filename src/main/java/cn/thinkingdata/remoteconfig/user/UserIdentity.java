/*
 * Value holder whose four final identifier strings are set once by the constructor exactly as
 * given, with no checks, so any of them may be null or empty.
 */
package cn.thinkingdata.remoteconfig.user;

/**
 * 拉取请求中的用户标识
 */
public final class UserIdentity {
    public final String accountId;
    public final String distinctId;
    public final String clientUserId;
    public final String localUserId;

    public UserIdentity(String accountId, String distinctId, String clientUserId, String localUserId) {
        this.accountId = accountId;
        this.distinctId = distinctId;
        this.clientUserId = clientUserId;
        this.localUserId = localUserId;
    }
}
