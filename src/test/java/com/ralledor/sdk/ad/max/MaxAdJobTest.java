package com.ralledor.sdk.ad.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinSdk;
import com.ralledor.sdk.ad.AdGame;
import com.ralledor.stub.server.SdkApiServer;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A device where the game was first started two hours ago, configured for AppLovin MAX only: both ads play. */
@RunWith(RobolectricTestRunner.class)
public class MaxAdJobTest {
    @Test
    public void rewardedAndAppOpenAdsPlayThroughMax() throws Exception {
        MMKV.defaultMMKV().encode("firstInitTime", String.valueOf(System.currentTimeMillis() / 1000 - 7200));
        SdkApiServer.adMediationWeights(0, 1);
        AdGame.startWithRole();

        assertEquals("true", AdGame.showVideo("nova_rewardedAd", "applovinMax-showbiz-rewarded"));
        assertTrue(AppLovinSdk.calls.toString(), AppLovinSdk.calls.stream().anyMatch(c ->
                c.startsWith("MaxRewardedAd.showAd applovinMax-showbiz-rewarded placement= customData=ey")));
        for (String name : new String[]{"sdkAdShowRequest", "sdkAdDisplayed", "sdkAdRevenuePaid", "sdkAdUserRewarded",
                "sdkAdHidden"}) {
            assertNotNull(name, AdGame.event(name, "ad_mediation", "applovin_max"));
        }

        assertEquals("true", AdGame.showVideo("nova_appOpenAd", "applovinMax-showbiz-appopen"));
        assertTrue(AppLovinSdk.calls.stream().anyMatch(c -> c.startsWith("MaxAppOpenAd.showAd applovinMax-showbiz-appopen")));
        assertEquals("NoError", AdGame.event("sdkAdShowRequestResult", "ad_type", "APPOPEN").getString("error_name"));
    }
}
