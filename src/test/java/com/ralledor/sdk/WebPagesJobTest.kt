/*
 * Checks which SDK pages open where and with which query values. Each test calls play(), sends an
 * engine call, and reads either the intent started for a browser or the page loaded in
 * WebViewActivity. The browser setup runs before each test and registers an https viewer and the
 * system chooser, so those intents have somewhere to resolve. Expected links are built from web
 * plus a path, and the player's token is read at assertion time.
 */
package com.ralledor.sdk

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.m2.m2frame.GameStart
import com.m2.sdk.ChannelUtils
import com.ralledor.core.SdkGlobals
import com.ralledor.sdk.Playing.play
import com.ralledor.sdk.Playing.screen
import com.ralledor.sdk.Playing.started
import com.ralledor.sdk.activity.UserCenterActivity
import com.ralledor.sdk.activity.WebViewActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The SDK's web pages, with the player's values in their links, opened in the browser or the SDK's web view as the config says. */
@RunWith(RobolectricTestRunner::class)
class WebPagesJobTest {
    /**
     * The base of every expected link: the test host plus the app's gameCode string.
     */
    private val web = "https://sdk-api.game.test/web/" + RuntimeEnvironment.getApplication().getString(com.m2.showbiz.R.string.gameCode)

    /** The device has a browser and the system's app chooser. */
    @Before
    fun browser() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val browser = ComponentName("org.browser", "org.browser.Main")
        val chooser = ComponentName("android", "com.android.internal.app.ChooserActivity")
        pm.addActivityIfNotPresent(browser)
        // A DEFAULT category and the https scheme are both needed for a VIEW intent of an https
        // page to match this activity.
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https")
        })
        pm.addActivityIfNotPresent(chooser)
        pm.addIntentFilterForActivity(chooser, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /**
     * Read only after play(), since the player does not exist before login.
     */
    private fun token() = SdkGlobals.player!!.getPlayerToken()

    @Test
    fun officialSiteAndRechargeOpenInTheBrowser() {
        play()
        ChannelUtils.extenInter("showOfficial", "")
        // The official site is wrapped in a chooser; its page is the intent inside EXTRA_INTENT,
        // with gameLang=en.
        assertEquals("$web/official?gameLang=en", started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
        ChannelUtils.extenInter("showOfficialRecharge", "")
        val page = started()
        assertEquals(Intent.ACTION_CHOOSER, page.action)
        // The recharge link carries the player's token and the role's server, s1.
        assertEquals("$web/recharge?playerToken=${token()}&serverId=s1", page.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
    }

    @Test
    fun orderDetailsOpenInTheWebViewWithItsBridge() {
        play()
        ChannelUtils.extenInter("accountInfo", "")
        val centre = screen(UserCenterActivity::class.java)
        val orders = centre.findViewById<View>(R.id.btOrderDetails)
        // The click listener is attached after the screen opens, so a click made before that would
        // do nothing.
        GameStart.idleUntil({ orders.hasOnClickListeners() }, "the order details button")
        orders.performClick()

        val page = screen(WebViewActivity::class.java)
        val view = shadowOf(page.findViewById<WebView>(R.id.webView))
        assertEquals("$web/orders?playerToken=${token()}&roleId=r1", view.lastLoadedUrl)
        // The page's script bridge is registered under the name Android. Its getClientInfo must
        // return JSON whose gameCode equals the SDK's own client info.
        val bridge = view.getJavascriptInterface("Android") as WebViewActivity.WebAppInterface
        assertEquals(SdkGlobals.buildClientInfo().gameCode, JSONObject(bridge.getClientInfo()).getString("gameCode"))
        // A link on the page's own site stays in the view with the bridge; one to another site opens in the browser.
        val client = view.webViewClient
        assertFalse(client.shouldOverrideUrlLoading(page.findViewById(R.id.webView), link("$web/orders/2")))
        assertTrue(client.shouldOverrideUrlLoading(page.findViewById(R.id.webView), link("https://elsewhere.example/x")))
        // Overriding the load means the SDK started the browser itself, again through a chooser.
        assertEquals("https://elsewhere.example/x", started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
        // Calling closeWindow from the page must finish the web view screen.
        bridge.closeWindow()
        GameStart.idle()
        assertTrue(page.isFinishing)
    }

    /**
     * A minimal request for shouldOverrideUrlLoading: a GET in the main frame, from a gesture, not
     * a redirect, with no headers.
     */
    private fun link(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun privacyAgreementOpensInTheBrowser() {
        play()
        // Type 4 opens the secureLicence terms as a plain VIEW intent, with no chooser, unlike the
        // official site.
        ChannelUtils.extenInter("showUserAgree", "{\"type\":\"4\"}")
        val page = started()
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("$web/terms/secureLicence?gameLang=en", page.dataString)
    }
}
