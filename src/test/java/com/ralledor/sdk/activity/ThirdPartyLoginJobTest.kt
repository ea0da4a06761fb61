package com.ralledor.sdk.activity

import android.widget.CheckBox
import android.widget.TextView
import com.facebook.login.LoginManager
import com.m2.m2frame.GameStart
import com.ralledor.core.SdkGlobals
import com.ralledor.sdk.R
import com.ralledor.stub.server.SdkApiServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity

/** The engine's login on a new device: the player picks Facebook on the login screen and signs in through its stand-in. */
@RunWith(RobolectricTestRunner::class)
class ThirdPartyLoginJobTest {
    @Test
    fun facebookChosenOnTheLoginScreenLogsInWithItsToken() {
        SdkApiServer.locateClientsIn("KR")
        GameStart.start()
        GameStart.init()
        val from = engine.GameEngine.received().size
        com.m2.sdk.ChannelUtils.login("")
        GameStart.dialogView(R.id.confirm_agree).performClick()

        val screen = GameStart.open(FragmentLoginActivity::class.java)
        GameStart.idleUntil({ screen.findViewById<TextView>(R.id.login_style_selector_facebook)?.isShown == true }, "the Facebook choice")
        screen.findViewById<CheckBox>(R.id.register_checkbox).isChecked = true
        screen.findViewById<TextView>(R.id.login_style_selector_facebook).performClick()
        var signInStart: ShadowActivity.IntentForResult? = null
        GameStart.idleUntil({ signInStart = shadowOf(screen).nextStartedActivityForResult; signInStart != null }, "the Facebook sign-in")
        val signIn = Robolectric.buildActivity(LoginByFacebook::class.java, signInStart!!.intent).setup().get()
        LoginManager.getInstance().finishLogIn("fb-login-token")
        GameStart.idleUntil({ signIn.isFinishing }, "the sign-in's answer")
        shadowOf(screen).receiveResult(signInStart!!.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)

        val reply = JSONObject(GameStart.await(from, "onLoginRespone", null)[1])
        assertEquals("0", reply.getString("result"))
        assertEquals("1", reply.getString("novaLoginType"))
        assertEquals(SdkGlobals.player!!.playerId, reply.getString("uid"))
        assertTrue(SdkApiServer.calls().any { it.startsWith("POST /api/v1.0/auth/token {\"platform\":\"facebook\"") && it.contains("fb-login-token") })
    }
}
