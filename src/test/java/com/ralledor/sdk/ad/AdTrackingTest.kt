package com.ralledor.sdk.ad

import cn.thinkingdata.analytics.TDAnalyticsAPI
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustAttribution
import com.applovin.mediation.MaxError
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.ralledor.core.entities.AdEventInfo
import com.ralledor.core.entities.AdMediation
import com.ralledor.core.entities.AdType
import com.ralledor.sdk.NovaKit
import com.ralledor.sdk.ad.max.MaxRewardedAdManager
import com.ralledor.sdk.utils.AdapterUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Ad lifecycle events of the running program reach the analytics stand-ins with their own values. */
@RunWith(RobolectricTestRunner::class)
class AdTrackingTest {
    @Test
    fun loadFailuresRequestsAndRevenueThresholdsReachTheAnalytics() {
        AdGame.startWithRole()

        // A MAX load failure reports the network's error code and the retry count, each under its own name.
        MaxRewardedAdManager(RuntimeEnvironment.getApplication(), "unit-fail").onLoadFailed(MaxError(204, "No fill"), 3, -1, "")
        val failed = AdGame.event("sdkAdLoadFailed", "ad_unit_id", "unit-fail")!!
        assertEquals(204, failed.getInt("error_code"))
        assertEquals(3, failed.getInt("retry_count"))
        assertEquals("No fill", failed.getString("error_message"))

        // The game's extension parameter and placement go with its request.
        NovaKit.showRewardedAd("rewarded", "shop", "ext-42")
        assertEquals("ext-42", AdGame.event("sdkAdShowRequest", "game_placement", "shop")!!.getString("game_extension_param"))

        // Revenue adds up per threshold: 0.04 passes 0.01 at once; with 0.03 more, 0.05 fires with 0.07 and starts over.
        val tracking = AdapterUtil.sdkCore!!.trackingKit.adEventTracking
        val info = AdEventInfo(AdMediation.ADMOB, AdType.REWARDED, "unit-rev")
        tracking.onAdRevenuePaid(info, 0.04, "USD", null, mapOf("ad_platform" to "admob"))
        tracking.onAdRevenuePaid(info, 0.03, "USD", null, mapOf("ad_platform" to "admob"))
        tracking.onAdRevenuePaid(info, 0.02, "USD", null, mapOf("ad_platform" to "admob"))
        fun fired(threshold: String) = FirebaseAnalytics.events.filter { it.first == "Total_Ads_Revenue_$threshold" }
            .map { it.second.getDouble("value") }
        assertEquals(listOf(0.04, 0.03, 0.02), fired("001"))
        assertEquals(listOf(0.07), fired("005"))
        assertEquals(listOf<Double>(), fired("010"))
        val paid = AdGame.events.map { it.getJSONObject("properties") }.filter { it.optString("ad_unit_id") == "unit-rev" }
        assertEquals(listOf(0.04, 0.07, 0.09), paid.map { Math.round(it.getDouble("history_total_ad_revenue") * 100) / 100.0 })
        assertEquals(listOf(0.04, 0.03, 0.02), Adjust.tracked.filterIsInstance<AdjustAdRevenue>()
            .filter { it.source == "admob_sdk" }.map { it.revenue })
        assertEquals(listOf<Any?>(0.04, 0.03, 0.02), AppEventsLogger.logged.filter { it[0] == "AdImpression" }.map { it[1] })

        // An install's attribution without cost data still becomes the player's properties.
        Adjust.config.onAttributionChangedListener.onAttributionChanged(AdjustAttribution().apply { network = "Organic"; campaign = "spring" })
        assertEquals("Organic", TDAnalyticsAPI.userProperties("").getString("sdk_ad_network"))
        assertEquals("spring", TDAnalyticsAPI.userProperties("").getString("sdk_ad_campaign"))
    }
}
