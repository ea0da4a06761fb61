/*
 * Logs in on a KR client, a setup under which the agreement dialog comes before any login screen.
 * The test declines once, accepts the second question, then picks the guest on the login screen.
 * It finally checks the engine's login reply and a device token call on SdkApiServer.
 */
package com.ralledor.sdk.activity

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.m2.m2frame.GameStart
import com.ralledor.core.SdkGlobals
import com.ralledor.sdk.R
import com.ralledor.sdk.view.PolicyTextView
import com.ralledor.stub.server.SdkApiServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Where the config asks for the agreement first, there is no silent login: the engine's login shows the agreement,
 * then (no account on this device yet) the login screen, where the player picks the guest.
 */
@RunWith(RobolectricTestRunner::class)
class FirstLoginJobTest {
    /**
     * Collects the views shown in a tree, depth first, each parent before its children. A hidden
     * view leaves out its whole subtree, so only text the player can see is found.
     */
    private fun shown(view: View): List<View> =
        if (!view.isShown) emptyList() else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun theAgreementThenTheLoginScreenThenTheGuestLoginIsAnswered() {
        SdkApiServer.locateClientsIn("KR")
        GameStart.start()
        GameStart.init()
        // After init alone there is no player, so the reply's uid below comes from this login.
        assertNull(SdkGlobals.player)
        val from = engine.GameEngine.received().size
        com.m2.sdk.ChannelUtils.login("")

        // Declining first brings the second question, with its text; agreeing there goes on.
        GameStart.dialogView(R.id.confirm_disagree).performClick()
        // The second question is ready once a showing dialog has a visible button1.
        GameStart.idleUntil({ ShadowDialog.getShownDialogs().any { d -> d.isShowing && d.findViewById<TextView>(android.R.id.button1)?.isShown == true } }, "the second question")
        val second = ShadowDialog.getShownDialogs().last { it.isShowing }
        // Exactly one shown PolicyTextView must hold the second agreement text.
        val text = shown(second.window!!.decorView).filterIsInstance<PolicyTextView>().single()
        assertEquals(second.context.getString(R.string.agreement_dialog_content_2), text.text.toString())
        second.findViewById<TextView>(android.R.id.button1).performClick()

        val screen = GameStart.open(FragmentLoginActivity::class.java)
        GameStart.idleUntil({ screen.findViewById<TextView>(R.id.login_style_selector_guest)?.isShown == true }, "the login choices")
        // The register checkbox is ticked before the guest is picked, as the login screen expects.
        screen.findViewById<CheckBox>(R.id.register_checkbox).isChecked = true
        screen.findViewById<TextView>(R.id.login_style_selector_guest).performClick()
        val reply = JSONObject(GameStart.await(from, "onLoginRespone", null)[1])
        assertEquals("0", reply.getString("result"))
        assertEquals(SdkGlobals.player!!.playerId, reply.getString("uid"))
        // A guest login is sent to the server as a token request for the device platform.
        assertTrue(SdkApiServer.calls().any { it.startsWith("POST /api/v1.0/auth/token {\"platform\":\"device\"") })
    }
}
