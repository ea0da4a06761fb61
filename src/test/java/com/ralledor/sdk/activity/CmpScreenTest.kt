/*
 * Opens the consent screen through the SDK engine's showDMAView promise and answers it with
 * AcceptAll. The promise must then be fulfilled and the screen finished.
 */
package com.ralledor.sdk.activity

import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.activity.Screens.idle
import com.ralledor.sdk.activity.Screens.open
import com.ralledor.sdk.activity.Screens.startGame
import com.ralledor.sdk.utils.AdapterUtil
import net.consentmanager.sdk.CmpManager
import net.consentmanager.sdk.consentlayer.model.valueObjects.CmpButtonEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The consent (DMA) screen, opened as the SDK's start opens it for a device in the EU. */
@RunWith(RobolectricTestRunner::class)
class CmpScreenTest {
    @Test
    fun opensTheConsentLayerAndClosesOnAnAnswer() {
        startGame()
        val promise = AdapterUtil.sdkCore!!.engine.showDMAView()
        val screen = open(CmpActivity::class.java)
        // The screen must have asked CmpManager to show its layer before a button press can answer
        // it.
        assertTrue(CmpManager.current!!.openRequests.contains(screen))
        CmpManager.current!!.pressButton(CmpButtonEvent.AcceptAll)
        // The answer reaches the promise only after the looper runs.
        idle()
        assertEquals(PromiseState.FULFILLED, promise.state)
        assertTrue(screen.isFinishing)
    }
}
