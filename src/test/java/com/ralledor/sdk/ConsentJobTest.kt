package com.ralledor.sdk

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustThirdPartySharing
import com.google.firebase.analytics.FirebaseAnalytics
import com.m2.m2frame.GameStart
import com.ralledor.core.SdkGlobals
import com.ralledor.sdk.Playing.screen
import com.ralledor.sdk.activity.CmpActivity
import com.ralledor.stub.server.SdkApiServer
import net.consentmanager.sdk.CmpManager
import net.consentmanager.sdk.consentlayer.model.valueObjects.CmpButtonEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A player in the EU: the SDK's start asks for consent, and the answer goes on to Firebase and Adjust. */
@RunWith(RobolectricTestRunner::class)
class ConsentJobTest {
    @Test
    fun consentIsAskedInTheEuAndPassedOn() {
        // Set before the start, since the start is what decides whether to ask for consent.
        SdkApiServer.configuration["isInEU"] = true
        GameStart.start()
        val layer = screen(CmpActivity::class.java)
        // The screen must be one of the manager's open requests for the button press below to
        // answer it.
        assertTrue(CmpManager.current!!.openRequests.contains(layer))
        CmpManager.current!!.pressButton(CmpButtonEvent.RejectAll)
        // Runs the queued work so the rejection reaches Firebase and Adjust, and the screen
        // finishes, before the checks.
        GameStart.idle()

        assertTrue(layer.isFinishing)
        assertEquals(setOf(FirebaseAnalytics.ConsentStatus.DENIED), FirebaseAnalytics.consent.values.toSet())
        // Every consent type is set, none left out, and by the line above each is DENIED.
        assertEquals(FirebaseAnalytics.ConsentType.values().toSet(), FirebaseAnalytics.consent.keys)
        val sharing = Adjust.tracked.filterIsInstance<AdjustThirdPartySharing>().single()
        // Each option is read as its entries 1 and 2 joined by "=", in the order they were added.
        assertEquals(listOf("eea=1", "ad_personalization=0", "ad_user_data=0"), sharing.granularOptions.map { "${it[1]}=${it[2]}" })
        // The start goes on past consent to the player's silent login.
        GameStart.idleUntil({ SdkGlobals.player != null }, "the logged-in player")
    }
}
