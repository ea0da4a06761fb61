/*
 * Checks the rules under the ad jobs without showing the game: WeightedRandom draws, Admob staying
 * off when started with a zero argument, the app-open preload gate measured from firstInitTime,
 * the expiry of cached AdMob ads, and the retry spacing of BaseAdManager. Time is moved on the
 * shadowed main looper, and MobileAds.calls records each ad SDK call, so the counts show what
 * loaded and what was shown.
 */
package com.ralledor.sdk.ad

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.ads.MobileAds
import com.ralledor.core.entities.AdErrorType
import com.ralledor.core.entities.AdMediation
import com.ralledor.core.entities.AdParams
import com.ralledor.core.entities.AdType
import com.ralledor.core.entities.WeightedRandom
import com.ralledor.sdk.ad.admob.Admob
import com.ralledor.sdk.ad.admob.BaseAdManager
import com.ralledor.sdk.ad.admob.RewardedAdManager
import com.ralledor.sdk.utils.NovaApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The rules the ad jobs rest on: mediation weights, the app-open preload gate, the AdMob cache's time-to-live, retry backoff. */
@RunWith(RobolectricTestRunner::class)
class AdRulesTest {
    /**
     * A getter, so each use takes the main looper shadow of the running test.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Test
    fun aMediationIsDrawnByItsWeightAndAZeroWeightNeitherDrawsNorStarts() {
        // With admob weighted 0 against 2, all 100 draws give APPLOVIN_MAX.
        assertTrue((1..100).all { WeightedRandom(mapOf("admob" to 0, "applovin_max" to 2)).next() == AdMediation.APPLOVIN_MAX })
        val both = WeightedRandom(mapOf("admob" to 1, "applovin_max" to 1))
        // With equal weights, 200 draws would miss one mediation with a chance of 2 in 2^200, so
        // both are expected.
        assertEquals(setOf(AdMediation.ADMOB, AdMediation.APPLOVIN_MAX), (1..200).map { both.next() }.toSet())
        // When every weight is 0, there is nothing to draw and UNKNOW comes back.
        assertEquals(AdMediation.UNKNOW, WeightedRandom(mapOf("admob" to 0, "applovin_max" to 0)).next())

        // Started this way, Admob never marks itself initialized and never calls
        // MobileAds.initialize.
        Admob.init(RuntimeEnvironment.getApplication(), false, 0, null)
        looper.idle()
        assertFalse(Admob.isInitialized.get())
        assertFalse(MobileAds.calls.contains("initialize"))
    }

    @Test
    fun appOpenAdsArePreloadedOnlyAnHourAfterTheFirstInit() {
        val store = NovaApplication.mmkvDefault!!
        // firstInitTime is kept as a string of seconds. With no value stored the gate stays shut;
        // 3500 s ago is under an hour and stays shut, while 3700 s ago opens it.
        val now = System.currentTimeMillis() / 1000
        assertFalse(Admob.checkAppOpenIsPreload())
        store.encode("firstInitTime", (now - 3500).toString())
        assertFalse(Admob.checkAppOpenIsPreload())
        store.encode("firstInitTime", (now - 3700).toString())
        assertTrue(Admob.checkAppOpenIsPreload())
    }

    @Test
    fun expiredAdmobAdsAreDroppedAndReplacedNotShown() {
        // The activity is built but not started, so no first foreground event takes place.
        val activity = Robolectric.buildActivity(Activity::class.java).get() // not started: no first foreground
        val manager = RewardedAdManager(RuntimeEnvironment.getApplication(), "unit-ttl")
        val results = mutableListOf<String>()
        val params = AdParams(AdMediation.ADMOB, AdType.REWARDED, "rewarded", "unit-ttl", "")
        val show = { manager.show(activity, params, "data") { ok, error, _ -> results += "$ok $error" }; looper.idle() }
        manager.ensureLoaded()
        looper.idle()
        // ensureLoaded starts two loads of the unit.
        assertEquals(2, MobileAds.calls.count { it == "RewardedAd.load unit-ttl" })

        // 61 minutes goes past the cached ads' one-hour lifetime.
        looper.idleFor(Duration.ofMinutes(61))
        show()
        // The first show after expiry fails with ADNotReady and replaces both ads, so the load
        // count goes from 2 to 4.
        assertEquals("false ADNotReady", results.last())
        assertEquals(4, MobileAds.calls.count { it == "RewardedAd.load unit-ttl" })
        show()
        // The second show uses a fresh ad and succeeds, and it is the only show call made.
        assertEquals("true NoError", results.last())
        assertEquals(1, MobileAds.calls.count { it.startsWith("RewardedAd.show unit-ttl") })
    }

    @Test
    fun failedLoadsAreRetriedSixTimesWithExponentialBackoffCappedAt30s() {
        val attempts = mutableListOf<Long>()
        val manager = object : BaseAdManager<String>(RuntimeEnvironment.getApplication(), unitId = "unit-none") {
            override fun startLoadAd() {}
            // Every attempt fails, and the time of each one is recorded.
            override suspend fun loadOnce(attempt: Int): String? = null.also { attempts += SystemClock.elapsedRealtime() }
            override fun attachCallbacks(ad: String) {}
            override fun showAd(activity: Activity, ad: String, adParams: AdParams, customerData: String,
                                callback: (Boolean, AdErrorType, String) -> Unit) {}
        }
        manager.ensureLoaded()
        looper.idleFor(Duration.ofMinutes(5))
        // One first load plus six retries gives 7 attempts.
        assertEquals(7, attempts.size)
        attempts.zipWithNext { a, b -> b - a }.forEachIndexed { i, gap ->
            val base = 2000L shl i
            assertTrue("retry ${i + 1} after $gap ms", gap >= minOf(base / 2, 30_000L) && gap <= minOf(base * 3 / 2, 30_000L))
        }
        // For the sixth gap, base 64000 puts both bounds at the 30000 cap, so the gap must equal
        // the cap exactly.
        assertEquals(30_000L, attempts[6] - attempts[5])
    }
}
