/*
 * Asks for the account info page through the accountInfo ext call, waits for the bindings list to
 * fill, then checks the account fields, the support and order links, the first binding row and the
 * social media list.
 */
package com.ralledor.sdk.activity

import android.widget.LinearLayout
import android.widget.TextView
import com.m2.sdk.ChannelUtils
import com.ralledor.sdk.R
import com.ralledor.sdk.activity.Screens.open
import com.ralledor.sdk.activity.Screens.shown
import com.ralledor.sdk.activity.Screens.startGame
import com.ralledor.sdk.activity.Screens.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The user centre, opened as the game asks for its account info page. */
@RunWith(RobolectricTestRunner::class)
class UserCenterScreenTest {
    @Test
    fun showsTheAccountItsBindingsAndTheLinks() {
        startGame()
        ChannelUtils.extenInter("accountInfo", "")
        val screen = open(UserCenterActivity::class.java)
        val bindings = screen.findViewById<LinearLayout>(R.id.rvAccountBindings)
        // Binding rows are added after the screen opens, so the wait comes before any check on the
        // screen.
        waitFor("the account bindings") { bindings.childCount > 0 }
        shown(screen, R.id.common_title, R.id.common_close, R.id.tvAccount_title, R.id.tvAccount, R.id.tvAccountType,
            R.id.tvCustomerServiceEmail, R.id.tvCustomerServiceOnline, R.id.btnOfficeSite, R.id.layoutOrderDetails, R.id.btOrderDetails)
        shown(bindings.getChildAt(0), R.id.tvType, R.id.tvInfo, R.id.btnNext)
        assertEquals(screen.getString(R.string.common_guest), screen.findViewById<TextView>(R.id.tvAccountType).text.toString())
        // Of the stand-in's social media (facebook, whatsapp, messenger) the screen knows Facebook only.
        val social = screen.findViewById<LinearLayout>(R.id.rvSocialMedia)
        // Exactly one social row is built, the only one with an icon and a web link.
        assertEquals(1, social.childCount)
        shown(social.getChildAt(0), R.id.ivIcon, R.id.btnNextWeb)
    }
}
