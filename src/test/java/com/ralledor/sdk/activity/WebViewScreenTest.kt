/*
 * Calls promptRealName on the engine for the current player and checks that the web view activity
 * loads the given url with a bearer Authorization header and keeps its close button hidden.
 */
package com.ralledor.sdk.activity

import android.view.View
import android.webkit.WebView
import com.ralledor.core.entities.RegionalAgent
import com.ralledor.sdk.R
import com.ralledor.sdk.activity.Screens.open
import com.ralledor.sdk.activity.Screens.shown
import com.ralledor.sdk.activity.Screens.startGame
import com.ralledor.sdk.utils.AdapterUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The HHGames real-name page in its web view. */
@RunWith(RobolectricTestRunner::class)
class WebViewScreenTest {
    @Test
    fun realNamePageLoadsWithTheGameTokenAndNoClose() {
        startGame()
        val sdk = AdapterUtil.sdkCore!!
        sdk.engine.promptRealName(sdk.currentPlayer!!, RegionalAgent.HHGAMES, "https://sdk-api.game.test/real-name")
        val screen = open(HHGamesWebViewActivity::class.java)
        shown(screen, R.id.webView)
        // The close container is GONE, so the page shows no close button of its own.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btnCloseContainer).visibility)
        val page = shadowOf(screen.findViewById<WebView>(R.id.webView))
        assertEquals("https://sdk-api.game.test/real-name", page.lastLoadedUrl)
        // Only the prefix is compared, since the token after "Bearer " belongs to the player
        // signed in at start.
        assertTrue(page.lastAdditionalHttpHeaders["Authorization"]!!.startsWith("Bearer "))
    }
}
