/*
 * Singleton of per-appId maps; every method synchronizes on the instance, so the maps are read and
 * written one call at a time.
 */
package cn.thinkingdata.remoteconfig.sysconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统配置：远程配置与策略的停用开关，按 appId 记录
 */
public final class SystemConfigManager {
    private static final SystemConfigManager INSTANCE = new SystemConfigManager();
    private final Map<String, String> serverUrls = new HashMap<>();
    private final Map<String, Boolean> rccStop = new HashMap<>();
    private final Map<String, String> strategyStopVersion = new HashMap<>();

    public static SystemConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized void loadLocalConfig(String appId, String serverUrl) {
        serverUrls.put(appId, serverUrl);
    }

    public synchronized boolean isRCCStop(String appId) {
        // False for an appId with no recorded entry.
        return Boolean.TRUE.equals(rccStop.get(appId));
    }

    public synchronized boolean isStrategyStop(String appId, String sdkVersion) {
        String version = strategyStopVersion.get(appId);
        // True only when the recorded version equals sdkVersion exactly; an appId with no entry
        // gives false.
        return version != null && version.equals(sdkVersion);
    }
}
