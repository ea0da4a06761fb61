package com.ralledor.sdk.activity

import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.m2.sdk.ChannelUtils
import com.ralledor.sdk.R
import com.ralledor.sdk.activity.Screens.open
import com.ralledor.sdk.activity.Screens.shown
import com.ralledor.sdk.activity.Screens.startGame
import com.ralledor.sdk.activity.Screens.waitFor
import com.ralledor.sdk.utils.AdapterUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The login screen and its pages, opened as the SDK opens them. */
@RunWith(RobolectricTestRunner::class)
class LoginScreensTest {
    @Test
    fun loginViewShowsTheMethodsTheConfigAllowsThenTheEmailForm() {
        startGame()
        AdapterUtil.sdkCore!!.engine.showLoginView()
        val screen = open(FragmentLoginActivity::class.java)
        shown(screen, R.id.fragment_layout, R.id.login_style_selector_email, R.id.login_style_selector_facebook,
            R.id.register_privacy, R.id.text_sdk_version, R.id.common_close)
        // The stand-in's config for a US device has no VK, LINE or Kakao; the player is already a guest.
        listOf(R.id.login_style_selector_vk, R.id.login_style_selector_line, R.id.login_style_selector_kakao,
            R.id.login_style_selector_guest)
            .forEach { assertTrue(!screen.findViewById<TextView>(it).isShown) }
        assertTrue(screen.findViewById<TextView>(R.id.text_sdk_version).text.endsWith("V6.5.7-D"))

        screen.findViewById<CheckBox>(R.id.register_checkbox).isChecked = true
        screen.findViewById<TextView>(R.id.login_style_selector_email).performClick()
        waitFor("the email form") { screen.findViewById<TextView>(R.id.input_email)?.isShown == true }
        shown(screen, R.id.input_email, R.id.verificationCode, R.id.code_send_text, R.id.input_code, R.id.submit, R.id.common_back)
    }

    @Test
    fun switchingAccountShowsTheHistoryThenThePicker() {
        startGame()
        ChannelUtils.extenInter("switchAccount", "")
        val screen = open(FragmentLoginActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.login_history_list)
        waitFor("the history rows") { list.childCount == 2 }
        shown(screen, R.id.login_history_list, R.id.common_title)
        shown(list.getChildAt(0), R.id.icon, R.id.title, R.id.date, R.id.isUsing)
        assertEquals(screen.getString(R.string.common_guest), list.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())

        list.getChildAt(1).performClick()
        waitFor("the method picker") { screen.findViewById<TextView>(R.id.login_style_selector_email)?.isShown == true }
        shown(screen, R.id.login_style_selector_facebook, R.id.common_back)
    }
}
