// Stand-in for the ThinkingData core SDK's analytics provider interface (AAR-only library).
package cn.thinkingdata.core.router.provider;

import java.util.Map;

public interface IAnalyticsProvider {
    /** Keys #zone_offset, #install_time, #lib, #lib_version. */
    Map<String, Object> getAnalyticsProperties(String appId);

    String getDistinctId(String appId);

    String getAccountId(String appId);
}
