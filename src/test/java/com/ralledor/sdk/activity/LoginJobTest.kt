/*
 * Drives a whole login session through the game-facing calls: a guest login, a deletion request
 * for that guest, a switch to an email-code account through the login screen, and a switch back to
 * the guest. The SDK works asynchronously, so each step waits with GameStart.idleUntil for a
 * server call or a view before the next click, and the steps must run in this order. Before each
 * switch the test records how many engine messages exist, so GameStart.await only reads the
 * replies that came after. SdkGlobals.player is shared state, and every reply's uid is compared
 * with it.
 */
package com.ralledor.sdk.activity

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.m2.m2frame.GameStart
import com.m2.sdk.ChannelUtils
import com.ralledor.core.SdkGlobals
import com.ralledor.sdk.R
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.stub.server.SdkApiServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The engine's login and account switch, through the SDK's login screens against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest {
    companion object {
        /**
         * The role the game submits before each switch; ThirdPartyLoginJobTest reuses it.
         */
        const val ROLE = """{"serverId":"7","serverName":"S7","roleId":"r1","roleName":"Ann","roleLevel":"3","vipLevel":"","coin":"","gameAction":"2"}"""
    }

    @Test
    fun loginThenSwitchByEmailCodeThenBackToTheGuestThroughTheHistory() {
        val game = GameStart.start()
        GameStart.init()
        // Element 1 of the login reply is the login JSON, which is checked against the SDK's own
        // player record.
        val guest = JSONObject(GameStart.login()[1])
        assertEquals("0", guest.getString("result"))
        assertEquals(SdkGlobals.player!!.playerId, guest.getString("uid"))
        assertEquals("0", guest.getString("novaLoginType"))
        // extParam is itself a JSON string inside the reply, so it is parsed a second time to
        // reach the token.
        assertEquals(SdkGlobals.player!!.getPlayerToken(), JSONObject(guest.getString("extParam")).getString("token"))

        // The wait below ends only once SdkApiServer has logged the deregister POST; the last part
        // of the test relies on that request having been made.
        AdapterUtil.sdkCore!!.accountDeletion()
        GameStart.idleUntil({ SdkApiServer.calls().any { it.startsWith("POST /api/v1.0/player/submit-deregister") } }, "the deletion request")

        // The game reports its role; switching then asks to confirm, shows the history (the guest, then "other account"), the method picker, the email form.
        ChannelUtils.extenInter("submitRoleInfo", ROLE)
        // Only engine messages after this count are scanned by await, so replies from the earlier
        // login cannot match.
        val from = engine.GameEngine.received().size
        ChannelUtils.extenInter("switchAccount", "")
        GameStart.dialogView(R.id.user_switch_confirm_continue).performClick()
        val screen = GameStart.open(FragmentLoginActivity::class.java)
        val rows = screen.findViewById<RecyclerView>(R.id.login_history_list)
        GameStart.idleUntil({ rows.childCount == 2 }, "the history rows")
        // Row 1 comes after the guest row and is the "other account" entry that leads to the
        // method picker.
        rows.getChildAt(1).performClick()
        GameStart.idleUntil({ screen.findViewById<TextView>(R.id.login_style_selector_email)?.isShown == true }, "the picker")
        screen.findViewById<CheckBox>(R.id.register_checkbox).isChecked = true
        screen.findViewById<TextView>(R.id.login_style_selector_email).performClick()
        GameStart.idleUntil({ screen.findViewById<EditText>(R.id.input_email)?.isShown == true }, "the email form")
        screen.findViewById<EditText>(R.id.input_email).setText("player@mail.test")
        screen.findViewById<TextView>(R.id.code_send_text).performClick()
        // The code is read from SdkApiServer's record of mails sent to this address, so the wait
        // polls until one exists.
        GameStart.idleUntil({ SdkApiServer.mailedCode("player@mail.test") != null }, "the mailed code")
        screen.findViewById<EditText>(R.id.input_code).setText(SdkApiServer.mailedCode("player@mail.test"))
        screen.findViewById<TextView>(R.id.submit).performClick()

        // Element 2 of the switchAccount reply holds the new account's JSON.
        val switched = JSONObject(GameStart.await(from, "onExtenInterRespone", "switchAccount")[2])
        assertEquals("4", switched.getString("novaLoginType"))
        // The new uid must differ from the guest's and must equal the player that SdkGlobals now
        // holds.
        assertNotEquals(guest.getString("uid"), switched.getString("uid"))
        assertEquals(SdkGlobals.player!!.playerId, switched.getString("uid"))

        // Back to the game (the finished login screen gone), then to the guest, whose deletion was asked for: the
        // history's guest row, then the deletion prompt.
        game.pause().resume()
        ChannelUtils.extenInter("submitRoleInfo", ROLE)
        val back = engine.GameEngine.received().size
        ChannelUtils.extenInter("switchAccount", "")
        GameStart.dialogView(R.id.user_switch_confirm_continue).performClick()
        val history = GameStart.open(FragmentLoginActivity::class.java).findViewById<RecyclerView>(R.id.login_history_list)
        // With the email account now current, the list has three rows: the email account, the
        // guest, and the "other account" entry.
        GameStart.idleUntil({ history.childCount == 3 }, "both accounts in the history")
        history.getChildAt(1).performClick()
        // The guest's uid comes back on the switch reply before the deletion prompt is looked for.
        assertEquals(guest.getString("uid"), JSONObject(GameStart.await(back, "onExtenInterRespone", "switchAccount")[2]).getString("uid"))
        // dialogView waits until a dialog holding this view is showing, so this line checks that
        // the deletion prompt appears; nothing in it is clicked.
        GameStart.dialogView(R.id.account_deletion_quit)
    }
}
