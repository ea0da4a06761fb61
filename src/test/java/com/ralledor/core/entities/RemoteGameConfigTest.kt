/*
 * Checks that RemoteGameConfig turns the server's configuration JSON into typed fields, and that
 * it keeps its defaults when the text is not JSON or a field has the wrong type. It also checks
 * that the global config drives PlatformUtil.loginPlatforms and RegionalAgent.current. The first
 * two tests build configs locally. The third sets SdkGlobals.remoteGameConfig and clears it again,
 * so later tests start without it.
 */
package com.ralledor.core.entities

import com.ralledor.core.SdkGlobals
import com.ralledor.core.utils.PlatformUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RemoteGameConfigTest {
    /**
     * The tests share this one JSON object. tpContent is absent from it, so its default can be
     * checked. The show types are given as numbers that the parser maps to BrowserType.
     */
    private val json = """{"shouldConfirmAgreement":true,"silenceLoginAllowed":true,"isInEU":true,
        "loginHistoryAllowed":true,"chargeAllowed":true,"tpAllowed":true,"tpGuide":"https://pay.example/{gameCode}",
        "tpContentShowType":1,"tpGuideShowType":2,"orderDetailsUrl":"https://orders.example","orderDetailsShowType":1,
        "country":"VN","country3":"VNM","maxRetentionDays":14,"hhgameRealNameAuthentication":true,
        "facebookAllowed":true,"googleAllowed":false,"emailAllowed":true,"supportAllowed":true,
        "adMediationRandom":{"admob":1,"applovin_max":3},
        "integrityConfig":{"isAllowed":true,"interval":3600,"isHandlerPrepareError":true},
        "dynamicTerms":{"userLicenceConfig":"https://terms.example/user"}}"""

    @Test
    fun readsTheFieldsTheJobsUse() {
        val config = RemoteGameConfig(json)
        assertTrue(config.shouldConfirmAgreement && config.silenceLoginAllowed && config.isInEU)
        assertTrue(config.loginHistoryAllowed && config.chargeAllowed && config.tpAllowed && config.supportAllowed)
        assertEquals("https://pay.example/{gameCode}", config.tpGuide)
        // tpContent is absent from the JSON, so it reads as the empty default.
        assertEquals("", config.tpContent)
        // A show type of 1 maps to Customer and 2 maps to Browser. The same 1 gives Customer for
        // orderDetailsShowType below.
        assertEquals(BrowserType.Customer, config.tpContentShowType)
        assertEquals(BrowserType.Browser, config.tpGuideShowType)
        assertEquals(BrowserType.Customer, config.orderDetailsShowType)
        assertEquals("VN", config.country)
        assertEquals("VNM", config.country3)
        assertEquals(14, config.maxRetentionDays)
        // The weights come from the adMediationRandom object, looked up by AdMediation key:
        // applovin_max 3, admob 1.
        assertEquals(3, config.adMediationRandom!!.getWeight(AdMediation.APPLOVIN_MAX))
        assertEquals(1, config.adMediationRandom!!.getWeight(AdMediation.ADMOB))
        assertTrue(config.integrityConfig!!.isAllowed && config.integrityConfig!!.isHandlerPrepareError)
        assertEquals(3600, config.integrityConfig!!.interval)
        // Only the prefix is fixed: userLicence is the configured URL followed by a gameLang query
        // parameter.
        assertTrue(config.dynamicTerms!!.userLicence.startsWith("https://terms.example/user?gameLang="))
    }

    @Test
    fun missingMalformedOrMistypedFieldsKeepTheirDefaults() {
        // Both inputs must leave every checked field at its default. The first is a non-JSON
        // string. The second is valid JSON whose chargeAllowed and maxRetentionDays are strings
        // rather than a boolean and a number.
        for (config in listOf(RemoteGameConfig("not json"), RemoteGameConfig("""{"chargeAllowed":"yes","maxRetentionDays":"x"}"""))) {
            assertFalse(config.chargeAllowed)
            assertNull(config.maxRetentionDays)
            assertNull(config.adMediationRandom)
            assertNull(config.integrityConfig)
            // When absent, the order-details show type is Browser, not the Customer that the
            // shared JSON's 1 gives.
            assertEquals(BrowserType.Browser, config.orderDetailsShowType)
        }
    }

    @Test
    fun loginPlatformsAndRegionFollowTheConfig() {
        // PlatformUtil and RegionalAgent read this global. The finally block resets it, so a
        // failed assertion cannot leak the config into other tests.
        SdkGlobals.remoteGameConfig = RemoteGameConfig(json)
        try {
            // The JSON allows Facebook and email and refuses Google, so only those two platforms
            // appear, in this order.
            assertArrayEquals(arrayOf(RevealedPlatform.FACEBOOK, RevealedPlatform.EMAIL), PlatformUtil.loginPlatforms)
            assertEquals(RegionalAgent.HHGAMES, RegionalAgent.current)
        } finally {
            SdkGlobals.remoteGameConfig = null
        }
    }
}
