/*
 * Keeps login state in static fields, shared by all callers: platformConnections and current start
 * null, while loginHistories starts as an empty array.
 */
package com.ralledor.core;

import com.ralledor.core.entities.LoginHistory;
import com.ralledor.core.entities.PlatformConnectionInfo;

public abstract class HistoryHolder {
    public static PlatformConnectionInfo[] platformConnections;
    public static LoginHistory[] loginHistories = new LoginHistory[0];
    public static LoginHistory current;
}
