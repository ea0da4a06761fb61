/*
 * Backdates the stored first-start time by two hours and sets MAX-only weights, both before
 * AdGame.startWithRole. It then checks that a rewarded ad and an app-open ad are shown through the
 * AppLovin stub with their events recorded. It ends by asking a hand-built MaxRewardedAdManager to
 * load twice and showing its ad through AppLovinMax.showAd.
 */
package com.ralledor.sdk.ad.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinSdk;
import com.ralledor.core.entities.AdMediation;
import com.ralledor.core.entities.AdParams;
import com.ralledor.core.entities.AdResult;
import com.ralledor.core.entities.AdType;
import com.ralledor.core.utils.PromiseInterface;
import com.ralledor.core.utils.PromiseState;
import com.ralledor.sdk.ad.AdGame;
import com.ralledor.stub.server.SdkApiServer;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A device where the game was first started two hours ago, configured for AppLovin MAX only: both ads play. */
@RunWith(RobolectricTestRunner.class)
public class MaxAdJobTest {
    @Test
    public void rewardedAndAppOpenAdsPlayThroughMax() throws Exception {
        // Stored as a string of seconds: currentTimeMillis / 1000 minus 7200 puts the first start
        // 7200 s, two hours, in the past, beyond the hour that kept AdmobAdJobTest's app-open ad
        // from showing.
        MMKV.defaultMMKV().encode("firstInitTime", String.valueOf(System.currentTimeMillis() / 1000 - 7200));
        SdkApiServer.adMediationWeights(0, 1);
        AdGame.startWithRole();

        assertEquals("true", AdGame.showVideo("nova_rewardedAd", "applovinMax-showbiz-rewarded"));
        // The MAX show must carry an empty placement and a customData value; the full log becomes
        // the failure message.
        assertTrue(AppLovinSdk.calls.toString(), AppLovinSdk.calls.stream().anyMatch(c ->
                c.startsWith("MaxRewardedAd.showAd applovinMax-showbiz-rewarded placement= customData=ey")));
        for (String name : new String[]{"sdkAdShowRequest", "sdkAdDisplayed", "sdkAdRevenuePaid", "sdkAdUserRewarded",
                "sdkAdHidden"}) {
            // Events here are matched with ad_mediation applovin_max, where the AdMob test uses
            // admob.
            assertNotNull(name, AdGame.event(name, "ad_mediation", "applovin_max"));
        }

        // Unlike in the AdMob test, the app-open request is granted and reaches
        // MaxAppOpenAd.showAd.
        assertEquals("true", AdGame.showVideo("nova_appOpenAd", "applovinMax-showbiz-appopen"));
        assertTrue(AppLovinSdk.calls.stream().anyMatch(c -> c.startsWith("MaxAppOpenAd.showAd applovinMax-showbiz-appopen")));
        assertEquals("NoError", AdGame.event("sdkAdShowRequestResult", "ad_type", "APPOPEN").getString("error_name"));

        // Two load requests while one load runs share it; the ad it loads is kept and plays.
        String unit = "applovinMax-showbiz-rewarded-2";
        // Put into AppLovinMax's rewarded map under a new unit, so showAd below resolves to this
        // manager.
        MaxRewardedAdManager manager = new MaxRewardedAdManager(RuntimeEnvironment.getApplication(), unit, 1000L, 30000L);
        AppLovinMax.INSTANCE.getRewardedManagers().put(unit, manager);
        manager.ensureLoaded();
        manager.ensureLoaded();
        // Lets both load requests' posted work run before the show.
        ShadowLooper.idleMainLooper();
        PromiseInterface<AdResult> shown = AppLovinMax.INSTANCE.showAd(
                new AdParams(AdMediation.APPLOVIN_MAX, AdType.REWARDED, "nova_rewardedAd", unit, ""), "");
        // showAd's promise only settles once the looper runs again.
        ShadowLooper.idleMainLooper();
        assertEquals(PromiseState.FULFILLED, shown.getState());
    }
}
