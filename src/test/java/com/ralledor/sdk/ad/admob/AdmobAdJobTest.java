/*
 * Starts the program with server weights (1, 0), the opposite of MaxAdJobTest's (0, 1), and checks
 * three things. First, a rewarded ad shown through AdMob, against the MobileAds call log and the
 * recorded events. Second, an app-open request that is refused. Third, two direct shows from a
 * RewardedAdManager that was asked to load twice. The weights are set before AdGame.startWithRole.
 * The MobileAds and AppLovinSdk logs and the AdGame events last through the whole test, so later
 * checks pick entries by prefix or property rather than by position.
 */
package com.ralledor.sdk.ad.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.m2.m2frame.GameStart;
import com.ralledor.core.SdkGlobals;
import com.ralledor.core.entities.AdMediation;
import com.ralledor.core.entities.AdParams;
import com.ralledor.core.entities.AdResult;
import com.ralledor.core.entities.AdType;
import com.ralledor.core.utils.PromiseInterface;
import com.ralledor.core.utils.PromiseState;
import com.ralledor.sdk.ad.AdGame;
import com.ralledor.stub.server.SdkApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

/** A fresh install whose configuration weighs AdMob only: the rewarded ad plays through AdMob; app open waits. */
@RunWith(RobolectricTestRunner.class)
public class AdmobAdJobTest {
    @Test
    public void rewardedAdPlaysThroughAdmobAndAppOpenWaitsAnHour() throws Exception {
        // Set before the start, so the first foreground already has these weights on offer.
        SdkApiServer.adMediationWeights(1, 0);
        AdGame.startWithRole();
        // Both mediations start on the first foreground: no stored configuration weighs them yet.
        assertTrue(MobileAds.calls.contains("initialize"));
        // The whole AppLovin log is the failure message; only its first entry is checked, so
        // initialisation must precede every other AppLovin call.
        assertTrue(AppLovinSdk.calls.toString(), AppLovinSdk.calls.get(0).startsWith("initialize sdkKey=max-sdk-key"));

        assertEquals("true", AdGame.showVideo("nova_rewardedAd", "admob-showbiz-rewarded"));
        // Only the first RewardedAd.show call counts; orElse gives an empty string when there is
        // none, so the next assertion fails with a message instead of throwing.
        String show = MobileAds.calls.stream().filter(c -> c.startsWith("RewardedAd.show")).findFirst().orElse("");
        assertTrue(show, show.startsWith("RewardedAd.show admob-showbiz-rewarded customData=") && show.endsWith(" userId=r1"));
        // customData starts 11 characters after the index of "customData=" (that string's length)
        // and ends at " userId=". For "customData=abc userId=r1", indexOf gives 0, so the value is
        // characters 11 to 14: "abc".
        String data = show.substring(show.indexOf("customData=") + 11, show.indexOf(" userId="));
        JSONObject customer = new JSONObject(new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("admob-showbiz-rewarded", customer.getString("unitId"));
        // roleId must be the same r1 the show's userId carried, and playerId the SDK's current
        // player.
        assertEquals(SdkGlobals.INSTANCE.getPlayerId(), customer.getString("playerId"));
        assertEquals("r1", customer.getString("roleId"));
        assertEquals("7", customer.getString("serverId"));
        // A lifecycle event missing for admob fails under its own name.
        for (String name : new String[]{"sdkAdShowRequest", "sdkAdDisplayed", "sdkAdImpression", "sdkAdRevenuePaid",
                "sdkAdUserRewarded", "sdkAdHidden"}) {
            assertNotNull(name, AdGame.event(name, "ad_mediation", "admob"));
        }
        assertEquals("NoError", AdGame.event("sdkAdShowRequestResult", "ad_type", "REWARDED").getString("error_name"));
        // The revenue event carries the encoded custom data as the exact string the show sent, not
        // a re-encoding.
        assertEquals(data, AdGame.event("sdkAdRevenuePaid", "ad_mediation", "admob").getString("customerDataStr"));
        assertTrue(FirebaseAnalytics.events.stream().anyMatch(e -> e.first.equals("Ad_Impression_Revenue")));

        // The game was first started moments ago: no app-open ad is preloaded, and none is shown.
        assertEquals("false", GameStart.extenInter("showVideo", "{\"videoType\":\"nova_appOpenAd\"}")[2]);
        // The refusal is recorded as LimitAccess on the APPOPEN show result, and no AppOpenAd call
        // of any kind reaches MobileAds.
        assertEquals("LimitAccess", AdGame.event("sdkAdShowRequestResult", "ad_type", "APPOPEN").getString("error_name"));
        assertTrue(MobileAds.calls.stream().noneMatch(c -> c.startsWith("AppOpenAd.")));

        // Two load requests while one load runs share it; its ad is queued once, so two shows play two ads.
        String unit = "admob-showbiz-rewarded-2";
        // Built by hand and put into Admob's map under a fresh unit, so showAd below finds this
        // manager.
        RewardedAdManager manager = new RewardedAdManager(RuntimeEnvironment.getApplication(), unit, 3_600_000L);
        Admob.INSTANCE.getRewardedManager().put(unit, manager);
        manager.ensureLoaded();
        manager.ensureLoaded();
        // Runs the work the two load requests posted to the main looper before any show is tried.
        ShadowLooper.idleMainLooper();
        AdParams params = new AdParams(AdMediation.ADMOB, AdType.REWARDED, "nova_rewardedAd", unit, "");
        // Each round idles the looper after showAd so the returned promise can settle, and both
        // rounds must reach FULFILLED.
        for (int i = 0; i < 2; i++) {
            PromiseInterface<AdResult> shown = Admob.INSTANCE.showAd(params, "");
            ShadowLooper.idleMainLooper();
            assertEquals(PromiseState.FULFILLED, shown.getState());
        }
    }
}
