// Stand-in for the ThinkingData core SDK's module router (AAR-only library): the analytics module
// registers its provider here and other modules look it up.
package cn.thinkingdata.core.router;

import cn.thinkingdata.core.router.provider.IAnalyticsProvider;

public class ProviderRegistry {
    private static volatile IAnalyticsProvider analyticsProvider;

    public static void register(IAnalyticsProvider provider) {
        analyticsProvider = provider;
    }

    public static IAnalyticsProvider getAnalyticsProvider() {
        return analyticsProvider;
    }
}
