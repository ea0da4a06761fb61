/*
 * Each test starts the game with Screens.startGame and opens one SDK dialog through the engine,
 * NovaKit, ChannelUtils or DialogUtil. It finds the dialog's view by one of its ids with
 * Screens.dialog and passes the ids it expects to Screens.shown. Some tests then press back or
 * close and idle, to see how the dialog and the promise behind it react. Each test opens its own
 * dialog from a fresh start, so none depends on another.
 */
package com.ralledor.sdk.utils

import android.view.View
import android.widget.TextView
import com.m2.sdk.ChannelUtils
import com.ralledor.core.entities.ServerType
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.NovaKit
import com.ralledor.sdk.R
import com.ralledor.sdk.activity.Screens.dialog
import com.ralledor.sdk.activity.Screens.idle
import com.ralledor.sdk.activity.Screens.shown
import com.ralledor.sdk.activity.Screens.startGame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The SDK's dialogs with their own layouts, each shown the way the SDK or the game asks for it. */
@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    @Test
    fun agreementDialog() {
        startGame()
        AdapterUtil.sdkCore!!.engine.showConfirmAgreementView()
        // The first id locates the dialog; the rest, including the Agree and Disagree buttons, are
        // the views it must show.
        shown(dialog(R.id.policyTextView), R.id.confirm_title, R.id.policyTextView, R.id.confirm_agree, R.id.confirm_disagree)
        // The back key leaves the agreement open: only Agree or Disagree answer the login waiting on it.
        val shownDialog = ShadowDialog.getShownDialogs().last { it.isShowing }
        // Back is pressed on the last dialog still showing; after idling it must still be showing.
        shownDialog.onBackPressed()
        idle()
        assertTrue(shownDialog.isShowing)
    }

    @Test
    fun connectNoticeDialog() {
        startGame()
        // The returned promise is what the login waits on; here the back key must settle it as
        // REJECTED.
        val answer = AdapterUtil.sdkCore!!.engine.showConnectNoticeView()
        val view = dialog(R.id.immediate_association)
        shown(view, R.id.immediate_association, R.id.continue_play, R.id.common_close)
        // The notice hides its back button, leaving close, continue or the back key as the ways
        // out.
        assertEquals(View.GONE, view.findViewById<View>(R.id.common_back).visibility)
        // The back key closes the notice like its close button, and the login waiting on it is answered.
        ShadowDialog.getShownDialogs().last { it.isShowing }.onBackPressed()
        idle()
        assertEquals(PromiseState.REJECTED, answer.state)
    }

    @Test
    fun accountDeletionDialog() {
        startGame()
        // The game's accountDelete extension, with an empty argument, opens the deletion dialog.
        ChannelUtils.extenInter("accountDelete", "")
        shown(dialog(R.id.account_deletion_quit), R.id.account_deletion_description, R.id.account_deletion_quit, R.id.common_close)
    }

    @Test
    fun loginResultDialog() {
        val game = startGame()
        // A fresh game's login shows the result dialog with the method text equal to the game's
        // common_guest string.
        NovaKit.login(game)
        val view = dialog(R.id.user_login_method)
        shown(view, R.id.user_login_method, R.id.user_login_account_title, R.id.user_login_account)
        assertEquals(game.getString(R.string.common_guest), view.findViewById<TextView>(R.id.user_login_method).text.toString())
    }

    @Test
    fun switchConfirmDialog() {
        startGame()
        // The role is set first so the switch confirmation has a server and role to show: "Server
        // One" and "Hero" become "Server One\nHero".
        NovaKit.setGameRole("r1", "Hero", "s1", "Server One", ServerType.ANDROID, 3, 0, 0, false)
        ChannelUtils.extenInter("switchAccount", "")
        val view = dialog(R.id.user_switch_confirm_continue)
        shown(view, R.id.user_switch_confirm_method, R.id.user_switch_confirm_account, R.id.user_switch_confirm_role,
            R.id.user_switch_confirm_continue, R.id.common_close)
        assertEquals("Server One\nHero", view.findViewById<TextView>(R.id.user_switch_confirm_role).text.toString())
        // Clicking close exercises the close button; nothing is checked after it.
        view.findViewById<View>(R.id.common_close).performClick()
    }

    @Test
    fun commonDialog() {
        startGame()
        // Called with true, the integrity dialog must show content and a positive button while its
        // negative button is GONE.
        DialogUtil.showIntegrityDialog("support@game.test", true)
        val view = dialog(R.id.common_dialog_content)
        shown(view, R.id.common_dialog_content, R.id.common_dialog_positive)
        assertEquals(View.GONE, view.findViewById<View>(R.id.common_dialog_negative).visibility)
    }
}
