/*
 * Drives the engine's login on a new KR client through the Kakao choice twice on one login screen.
 * A cancelled Kakao login must leave the screen open and send no login reply. A completed one must
 * answer result 0, with the new player's id and the Kakao token and name passed to the server.
 */
package com.ralledor.sdk.activity

import android.widget.CheckBox
import android.widget.TextView
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import com.kakao.sdk.user.UserApiClient
import com.m2.m2frame.GameStart
import com.ralledor.core.SdkGlobals
import com.ralledor.sdk.R
import com.ralledor.stub.server.SdkApiServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The engine's login on a new KR device: Kakao picked on the login screen, first cancelled, then answered through its stand-in. */
@RunWith(RobolectricTestRunner::class)
class KakaoLoginJobTest {
    /**
     * Presses the Kakao choice, then lets Screens.signIn run LoginByKakao with the given answer
     * and return its result to the screen.
     */
    private fun kakaoSignIn(screen: FragmentLoginActivity, answer: () -> Unit) {
        screen.findViewById<TextView>(R.id.login_style_selector_kakao).performClick()
        Screens.signIn(screen, LoginByKakao::class.java) { answer() }
    }

    @Test
    fun aCancelledKakaoSignInStaysOnTheLoginScreenThenAnAnsweredOneLogsIn() {
        SdkApiServer.locateClientsIn("KR")
        GameStart.start()
        GameStart.init()
        val from = engine.GameEngine.received().size
        com.m2.sdk.ChannelUtils.login("")
        // Agreeing right away skips the second question, so the login screen opens next.
        GameStart.dialogView(R.id.confirm_agree).performClick()
        val screen = GameStart.open(FragmentLoginActivity::class.java)
        GameStart.idleUntil({ screen.findViewById<TextView>(R.id.login_style_selector_kakao)?.isShown == true }, "the Kakao choice")
        screen.findViewById<CheckBox>(R.id.register_checkbox).isChecked = true

        kakaoSignIn(screen) { UserApiClient.instance.failLogin(ClientError(ClientErrorCause.Cancelled)) }
        GameStart.idle()
        assertFalse(screen.isFinishing)
        assertTrue(screen.findViewById<TextView>(R.id.login_style_selector_kakao).isShown)
        // Only messages after from are checked, so no login reply may have reached the engine
        // after the cancel.
        assertTrue(engine.GameEngine.received().drop(from).none { it[0] == "onLoginRespone" })

        kakaoSignIn(screen) { UserApiClient.instance.finishLogin("kakao-login-token", 4242L, "Kakao Player") }
        // The reply is awaited from the same index, so it must come from the second, completed
        // Kakao login.
        val reply = JSONObject(GameStart.await(from, "onLoginRespone", null)[1])
        assertEquals("0", reply.getString("result"))
        assertEquals("0", reply.getString("novaLoginType")) // the engine's type for a platform it has no number for
        assertEquals(SdkGlobals.player!!.playerId, reply.getString("uid"))
        // The token request must carry the Kakao platform, the login token and the player's name.
        assertTrue(SdkApiServer.calls().any {
            it.startsWith("POST /api/v1.0/auth/token {\"platform\":\"kakao\"") && it.contains("kakao-login-token") && it.contains("Kakao Player")
        })
    }
}
