/*
 * Drives the token refresh and the rejected-token path after a full start, init and login.
 * tokens() reads Player's private tokenData by reflection, so the test can change the token's end
 * and its value. The token is set to end in 60 s and the queue's 270 s task is run at once; the
 * test then expects a new token for the same player, obtained through a refresh-token POST. Then
 * the token is set to "revoked" and a role is submitted. The dialog, the login screen and the
 * first history row must lead back to a fresh token for that same player.
 */
package com.ralledor.core

import android.R
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.m2.m2frame.GameStart
import com.m2.sdk.ChannelUtils
import com.ralledor.core.entities.Player
import com.ralledor.core.entities.TokenData
import com.ralledor.sdk.activity.FragmentLoginActivity
import com.ralledor.sdk.activity.LoginJobTest
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.stub.server.SdkApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The player token: refreshed by the SDK's timer before it runs out; one the server rejects asks the player to log in again. */
@RunWith(RobolectricTestRunner::class)
class TokenJobTest {
    private fun tokens(player: Player) =
        Player::class.java.getDeclaredField("tokenData").apply { isAccessible = true }.get(player) as TokenData

    @Test
    fun theTimerRefreshesAnExpiringTokenAndARejectedOneLeadsToTheLoginAgain() {
        GameStart.start()
        GameStart.init()
        GameStart.login()
        val kit = AdapterUtil.sdkCore!!
        val player = kit.currentPlayer!!
        // Sixty seconds left is inside the ten minutes in which a token counts as expired, so the
        // refresh has work to do.
        tokens(player).playerToken.exp = TimeUtils.currentTimeSeconds() + 60
        val timer = BaseGameKit::class.java.getDeclaredField("timerTaskQueue").apply { isAccessible = true }.get(kit) as TimedQueue
        // The refresh task is found by its 270 s period and run directly, without waiting for the
        // timer.
        timer.tasks.single { it.period == 270 }.action()
        GameStart.idleUntil({ kit.currentPlayer!!.getPlayerToken() != player.getPlayerToken() }, "the refreshed token")
        assertEquals(player.playerId, kit.currentPlayer!!.playerId)
        assertFalse(kit.currentPlayer!!.isExpired())
        assertTrue(SdkApiServer.calls().any { it.startsWith("POST /api/v1.0/auth/token {\"platform\":\"refresh-token\"") && it.contains(player.getRefreshToken()) })

        // The server no longer knows the token (3002): the token-expired prompt, then the history to log in again.
        tokens(kit.currentPlayer!!).playerToken.token = "revoked"
        ChannelUtils.extenInter("submitRoleInfo", LoginJobTest.ROLE)
        GameStart.dialogView(R.id.button1).performClick()
        val screen = GameStart.open(FragmentLoginActivity::class.java)
        val rows = screen.findViewById<RecyclerView>(com.ralledor.sdk.R.id.login_history_list)
        GameStart.idleUntil({ rows.childCount == 2 }, "the history rows")
        rows.getChildAt(0).performClick()
        GameStart.idleUntil({ kit.currentPlayer?.getPlayerToken().let { it != null && it != "revoked" } }, "the player again")
        assertEquals(player.playerId, kit.currentPlayer!!.playerId)
    }
}
