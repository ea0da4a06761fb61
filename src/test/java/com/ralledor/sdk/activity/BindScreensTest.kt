package com.ralledor.sdk.activity

import android.widget.LinearLayout
import com.m2.sdk.ChannelUtils
import com.ralledor.sdk.R
import com.ralledor.sdk.activity.Screens.open
import com.ralledor.sdk.activity.Screens.shown
import com.ralledor.sdk.activity.Screens.startGame
import com.ralledor.sdk.activity.Screens.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account-binding screen and its pages, opened as the game asks for them. */
@RunWith(RobolectricTestRunner::class)
class BindScreensTest {
    @Test
    fun bindingAnyAccountListsEachPlatformStillFree() {
        startGame()
        ChannelUtils.extenInter("bindAccount", "{}")
        val screen = open(FragmentBindActivity::class.java)
        val buttons = screen.findViewById<LinearLayout>(R.id.unconnected_content)
        // The guest can still bind email, Google and Facebook (the stand-in config for a US device).
        waitFor("the platform buttons") { buttons.childCount == 3 }
        shown(screen, R.id.unconnected_text, R.id.common_close)
        shown(buttons.getChildAt(0), R.id.bind_platform_button)
    }

    @Test
    fun bindingEmailShowsTheEmailForm() {
        startGame()
        ChannelUtils.extenInter("bindAccount", "{\"type\":\"4\"}")
        val screen = open(FragmentBindActivity::class.java)
        shown(screen, R.id.input_email, R.id.verificationCode, R.id.code_send_text, R.id.input_code, R.id.submit, R.id.common_title)
    }
}
