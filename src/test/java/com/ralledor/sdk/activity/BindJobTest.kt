/*
 * Runs one long guest session in which each step depends on the one before. The email bound first
 * must appear in the user centre later, the login made at the start carries through, and the
 * language change comes just before the deletion. Screens are opened with GameStart.open. Server
 * effects are checked through SdkApiServer's call log and mailed codes, and engine replies through
 * GameStart.await, from the message count saved before each call.
 */
package com.ralledor.sdk.activity

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.login.LoginManager
import com.m2.m2frame.GameStart
import com.m2.sdk.ChannelUtils
import com.ralledor.core.globals.Language
import com.ralledor.sdk.NovaKit
import com.ralledor.sdk.R
import com.ralledor.stub.server.SdkApiServer
import engine.GameEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The guest binds an email, sees it in the user centre, opens an agreement, changes the language and asks for the account's deletion. */
@RunWith(RobolectricTestRunner::class)
class BindJobTest {
    @Test
    fun bindingAnEmailIsAnsweredAndShownThenAgreementAndLanguage() {
        GameStart.start()
        GameStart.init()
        GameStart.login()
        val from = GameEngine.received().size
        // Type 4 asks to bind an email, so the email form is the one that opens.
        ChannelUtils.extenInter("bindAccount", """{"type":"4"}""")
        val screen = GameStart.open(FragmentBindActivity::class.java)
        screen.findViewById<EditText>(R.id.input_email).setText("bound@mail.test")
        screen.findViewById<TextView>(R.id.code_send_text).performClick()
        // The code is only known once SdkApiServer records it, so the test waits for it before
        // typing it in.
        GameStart.idleUntil({ SdkApiServer.mailedCode("bound@mail.test") != null }, "the mailed code")
        screen.findViewById<EditText>(R.id.input_code).setText(SdkApiServer.mailedCode("bound@mail.test"))
        screen.findViewById<TextView>(R.id.submit).performClick()
        // The bind reply names the bound type, 4, as novaLoginType, and the screen then finishes.
        assertEquals("""{"novaLoginType":"4"}""", GameStart.await(from, "onExtenInterRespone", "bindAccount")[2])
        assertTrue(screen.isFinishing)

        // Facebook, through its sign-in stand-in: the bind screen starts its login, whose answer goes back to the screen.
        val fbFrom = GameEngine.received().size
        ChannelUtils.extenInter("bindAccount", """{"type":"1"}""")
        val fbScreen = GameStart.open(FragmentBindActivity::class.java)
        // Completing the Facebook login with a token must make the SDK send a connect call for the
        // facebook platform.
        Screens.signIn(fbScreen, LoginByFacebook::class.java) { LoginManager.getInstance().finishLogIn("fb-access-token") }
        GameStart.await(fbFrom, "onExtenInterRespone", "bindAccount")
        assertTrue(SdkApiServer.calls().any { it.startsWith("POST /api/v1.0/player/connect {\"platform\":\"facebook\"") })

        // The user centre lists the bound email as linked.
        ChannelUtils.extenInter("accountInfo", "")
        val centre = GameStart.open(UserCenterActivity::class.java)
        val bindings = centre.findViewById<LinearLayout>(R.id.rvAccountBindings)
        // The account rows load after the screen opens, so the test waits for a row whose tvInfo
        // shows the bound email.
        GameStart.idleUntil({ (0 until bindings.childCount).any { bindings.getChildAt(it).findViewById<TextView>(R.id.tvInfo).text == "bound@mail.test" } }, "the email row")
        val row = (0 until bindings.childCount).map { bindings.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvInfo).text == "bound@mail.test" }
        // An already bound account's row has its next button disabled.
        assertFalse(row.findViewById<Button>(R.id.btnNext).isEnabled)

        // The privacy agreement opens in the browser, then the game switches to Japanese.
        val browserApp = ComponentName("org.browser.test", "org.browser.test.Browser")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(browserApp)
            addIntentFilterForActivity(browserApp, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("https")
            })
        }
        ChannelUtils.extenInter("showUserAgree", """{"type":"4"}""")
        // nextStartedActivity takes the intent off the queue, so a later check will not see it
        // again.
        val browser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertTrue(browser.dataString, browser.dataString!!.contains("/terms/secureLicence"))
        // Language 4 maps to JAPANESE, and the SDK then requests common-configs for that
        // language's code.
        ChannelUtils.extenInter("changeLanguage", """{"language":"4"}""")
        assertEquals(Language.JAPANESE, NovaKit.currentLanguage)
        GameStart.idleUntil({ SdkApiServer.calls().any { it.matches(Regex("GET /api/v2.0/game/.*/${Language.JAPANESE.lang}/common-configs .*")) } }, "the Japanese configs")

        // Account deletion: the prompt, then its request. On success the SDK ends the process, so the looper is not run after it.
        ChannelUtils.extenInter("accountDelete", "")
        // Confirms the deletion prompt, which sends the deregister request.
        GameStart.dialogView(R.id.account_deletion_quit).performClick()
        // Polls the server's call log every 20 ms without running the looper. The assertion fails
        // once WAIT_MS has passed with no submit-deregister call.
        val end = System.currentTimeMillis() + GameStart.WAIT_MS
        while (SdkApiServer.calls().none { it.startsWith("POST /api/v1.0/player/submit-deregister") }) {
            assertTrue("the deletion request", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }
}
