/*
 * On a device placed in KR, the game's login goes through a consent dialog and the login screen,
 * where the player picks Facebook. Screens.signIn answers the Facebook activity, and the test
 * checks the reply and the token sent to SdkApiServer. The game is then resumed and asks for a
 * switch. The history's "other account" entry leads to Google, whose own chooser is answered with
 * an id, an email and an id token. The switch reply must name a new player, different from the
 * Facebook one.
 */
package com.ralledor.sdk.activity

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.login.LoginManager
import com.m2.m2frame.GameStart
import com.ralledor.core.SdkGlobals
import com.ralledor.sdk.R
import com.ralledor.stub.server.SdkApiServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The engine's login on a new device: the player picks Facebook on the login screen and signs in through its stand-in;
 * then switches to a Google account the same way.
 */
@RunWith(RobolectricTestRunner::class)
class ThirdPartyLoginJobTest {
    @Test
    fun facebookChosenOnTheLoginScreenLogsInThenASwitchToGoogle() {
        // Set before start, so the first requests already see this location.
        SdkApiServer.locateClientsIn("KR")
        val game = GameStart.start()
        GameStart.init()
        // The login reply is awaited only among engine messages after this count.
        val from = engine.GameEngine.received().size
        com.m2.sdk.ChannelUtils.login("")
        // A consent dialog shows before the login screen starts, and confirm_agree accepts it.
        GameStart.dialogView(R.id.confirm_agree).performClick()

        val screen = GameStart.open(FragmentLoginActivity::class.java)
        GameStart.idleUntil({ screen.findViewById<TextView>(R.id.login_style_selector_facebook)?.isShown == true }, "the Facebook choice")
        screen.findViewById<CheckBox>(R.id.register_checkbox).isChecked = true
        screen.findViewById<TextView>(R.id.login_style_selector_facebook).performClick()
        // signIn builds the Facebook activity from the intent the screen started for a result,
        // lets LoginManager finish with this token, waits for that activity to finish, and passes
        // its result back to the login screen.
        Screens.signIn(screen, LoginByFacebook::class.java) { LoginManager.getInstance().finishLogIn("fb-login-token") }

        val reply = JSONObject(GameStart.await(from, "onLoginRespone", null)[1])
        assertEquals("0", reply.getString("result"))
        assertEquals("1", reply.getString("novaLoginType"))
        assertEquals(SdkGlobals.player!!.playerId, reply.getString("uid"))
        // Each logged call includes its body, so the substring checks that the Facebook token
        // reached the auth endpoint.
        assertTrue(SdkApiServer.calls().any { it.startsWith("POST /api/v1.0/auth/token {\"platform\":\"facebook\"") && it.contains("fb-login-token") })

        // Switching to a Google account: "other account" in the history, then Google, whose sign-in screen the player answers.
        game.pause().resume()
        com.m2.sdk.ChannelUtils.extenInter("submitRoleInfo", LoginJobTest.ROLE)
        val switchFrom = engine.GameEngine.received().size
        com.m2.sdk.ChannelUtils.extenInter("switchAccount", "")
        GameStart.dialogView(R.id.user_switch_confirm_continue).performClick()
        val again = GameStart.open(FragmentLoginActivity::class.java)
        val rows = again.findViewById<RecyclerView>(R.id.login_history_list)
        // Two rows: the current Facebook account and the "other account" entry.
        GameStart.idleUntil({ rows.childCount == 2 }, "the history rows")
        rows.getChildAt(1).performClick()
        GameStart.idleUntil({ again.findViewById<TextView>(R.id.login_style_selector_google)?.isShown == true }, "the Google choice")
        again.findViewById<CheckBox>(R.id.register_checkbox).isChecked = true
        again.findViewById<TextView>(R.id.login_style_selector_google).performClick()
        Screens.signIn(again, LoginByGoogle::class.java) { google ->
            val chooser = shadowOf(google).nextStartedActivityForResult
            shadowOf(google).receiveResult(chooser.intent, Activity.RESULT_OK,
                Intent().putExtra("id", "g-1").putExtra("email", "player@gmail.test").putExtra("idToken", "g-id-token"))
        }
        val switched = JSONObject(GameStart.await(switchFrom, "onExtenInterRespone", "switchAccount")[2])
        assertEquals("3", switched.getString("novaLoginType"))
        assertEquals(SdkGlobals.player!!.playerId, switched.getString("uid"))
        // The Google login makes a new player, not the Facebook one.
        assertNotEquals(reply.getString("uid"), switched.getString("uid"))
    }
}
