/*
 * With SdkApiServer placing clients in VN, the game's login gets no reply until the player
 * completes the profile web page. The test waits for the silent login, then calls login and
 * catches the web view activity's start intent to check its url. It posts the page's form over
 * HTTPS and calls the page's JavaScript bridge to close the page. Only after that page finishes is
 * the login reply expected, and the player must end up marked as having passed the check.
 */
package com.ralledor.sdk.activity

import android.content.Intent
import android.webkit.WebView
import com.m2.m2frame.GameStart
import com.m2.sdk.ChannelUtils
import com.ralledor.core.SdkGlobals
import com.ralledor.sdk.R
import com.ralledor.stub.server.SdkApiServer
import engine.GameEngine
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/** Where the config turns on the HHGAMES real-name check, the login waits for the player's profile on its portal. */
@RunWith(RobolectricTestRunner::class)
class RealNameJobTest {
    @Test
    fun theLoginIsAnsweredOnceThePlayerCompletedTheProfilePage() {
        // Called before start, so the location is in effect from the SDK's first requests.
        SdkApiServer.locateClientsIn("VN")
        GameStart.start()
        GameStart.init()
        GameStart.idleUntil({ SdkGlobals.player != null }, "the silent login")
        val player = SdkGlobals.player!!
        // Both the "no reply yet" check and the final await look only at messages after this
        // count.
        val from = GameEngine.received().size
        ChannelUtils.login("")
        var intent: Intent? = null
        GameStart.idleUntil({
            // nextStartedActivity removes each intent it returns; intents of other activities turn
            // null through takeIf and are dropped while polling.
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                ?.takeIf { it.component?.className == HHGamesWebViewActivity::class.java.name }
            intent != null
        }, "the profile page")
        assertEquals("https://cp.gameportal.example/user/profile/${player.playerId}/update?os=android", intent!!.getStringExtra("url"))
        val page = Robolectric.buildActivity(HHGamesWebViewActivity::class.java, intent).setup()
        // While the page is open, no login reply has reached the engine.
        assertFalse(GameEngine.received().drop(from).any { it[0] == "onLoginRespone" })

        // The player sends the page's form; the answer page then calls the app's bridge to close it.
        val form = URL(intent!!.getStringExtra("url")).openConnection() as HttpsURLConnection
        form.requestMethod = "POST"
        form.doOutput = true
        form.outputStream.use { it.write("full_name=Nguyen+An&id_number=012345678901".toByteArray()) }
        // A 200 response shows the profile form was accepted before the page is closed.
        assertEquals(200, form.responseCode)
        // The bridge is looked up by the name it was registered under, and closeWindow is called
        // by reflection because only its object is at hand.
        val bridge = shadowOf(page.get().findViewById<WebView>(R.id.webView)).getJavascriptInterface("Android")
        bridge.javaClass.getMethod("closeWindow").invoke(bridge)
        GameStart.idle()
        assertTrue(page.get().isFinishing)
        page.pause().stop().destroy()

        assertEquals(player.playerId, JSONObject(GameStart.await(from, "onLoginRespone", null)[1]).getString("uid"))
        // The passed check is stored after the reply, so it is waited for rather than asserted at
        // once.
        GameStart.idleUntil({ player.isRealNameAuthed() }, "the passed check kept")
    }
}
