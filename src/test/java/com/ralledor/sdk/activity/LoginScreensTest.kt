/*
 * Opens the login screen through the SDK's own calls and checks which views each page shows, using
 * the Screens helpers to catch the started activity and to assert visibility. The first test walks
 * from the plain login view to the email form. The second goes from the switch-login history to
 * the method picker. The third goes from an account's list of bound logins to an email form that
 * is already filled in. The switch tests keep the promise returned by login(true), and closing the
 * screen must leave that promise rejected.
 */
package com.ralledor.sdk.activity

import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralledor.core.entities.LoginHistory
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.R
import com.ralledor.sdk.activity.Screens.idle
import com.ralledor.sdk.activity.Screens.open
import com.ralledor.sdk.activity.Screens.shown
import com.ralledor.sdk.activity.Screens.startGame
import com.ralledor.sdk.activity.Screens.waitFor
import com.ralledor.sdk.utils.AdapterUtil
import kotlinx.serialization.json.Json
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
        // startGame returns only after the silent guest login and the remote config are in, so the
        // methods visible below follow that config.
        startGame()
        AdapterUtil.sdkCore!!.engine.showLoginView()
        val screen = open(FragmentLoginActivity::class.java)
        shown(screen, R.id.fragment_layout, R.id.login_style_selector_email, R.id.login_style_selector_facebook,
            R.id.register_privacy, R.id.text_sdk_version, R.id.common_close)
        // The stand-in's config for a US device has no VK, LINE or Kakao; the player is already a guest.
        listOf(R.id.login_style_selector_vk, R.id.login_style_selector_line, R.id.login_style_selector_kakao,
            R.id.login_style_selector_guest)
            .forEach { assertTrue(!screen.findViewById<TextView>(it).isShown) }
        // Only the end of the version label is compared, so any text the layout puts in front of
        // the version is allowed.
        assertTrue(screen.findViewById<TextView>(R.id.text_sdk_version).text.endsWith("V6.5.7-D"))

        // The agreement box is ticked before a method is chosen, in every flow here that goes on
        // to a form.
        screen.findViewById<CheckBox>(R.id.register_checkbox).isChecked = true
        screen.findViewById<TextView>(R.id.login_style_selector_email).performClick()
        waitFor("the email form") { screen.findViewById<TextView>(R.id.input_email)?.isShown == true }
        shown(screen, R.id.input_email, R.id.verificationCode, R.id.code_send_text, R.id.input_code, R.id.submit, R.id.common_back)
    }

    @Test
    fun switchLoginShowsTheHistoryThenThePicker() {
        startGame()
        // login(true) takes the switch path, which opens the history first; its promise is kept to
        // check how closing settles it.
        val login = AdapterUtil.sdkCore!!.login(true)
        val screen = open(FragmentLoginActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.login_history_list)
        // Two rows are expected: the current guest and the entry that opens the picker.
        waitFor("the history rows") { list.childCount == 2 }
        shown(screen, R.id.login_history_list, R.id.common_title)
        shown(list.getChildAt(0), R.id.icon, R.id.title, R.id.date, R.id.isUsing)
        // The guest row is titled with the common_guest string resource, not with a name.
        assertEquals(screen.getString(R.string.common_guest), list.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())

        list.getChildAt(1).performClick()
        waitFor("the method picker") { screen.findViewById<TextView>(R.id.login_style_selector_email)?.isShown == true }
        shown(screen, R.id.login_style_selector_facebook, R.id.common_back)

        // The screen is closed from the picker, not from the history; idle lets the rejection and
        // the finish take effect before the asserts.
        screen.findViewById<TextView>(R.id.common_close).performClick()
        idle()
        assertEquals(PromiseState.REJECTED, login.state)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun anAccountWithSeveralLoginsListsThemToPickFrom() {
        startGame()
        val login = AdapterUtil.sdkCore!!.login(true)
        val screen = open(FragmentLoginActivity::class.java)
        // A history row of an account that has bound an email to its guest login, as the history endpoint gives it.
        screen.historyItemClick(LoginHistory(Json.parseToJsonElement("""{"uuid":"d1","playerId":"100009",
            "revealedPlatform":"device","loginPlatforms":[{"platform":"device","nickname":"","uuid":"d1"},
            {"platform":"email","nickname":"player@game.test","uuid":"e1"}]}""")))
        // The list keeps one slot after the logins, hidden.
        waitFor("the account's logins") { screen.findViewById<RecyclerView>(R.id.login_history_platforms_list)?.childCount == 3 }
        // Index 1 is the email login, the second in the entry's loginPlatforms, and it is titled
        // with its nickname.
        val list = screen.findViewById<RecyclerView>(R.id.login_history_platforms_list)
        shown(list.getChildAt(1), R.id.icon, R.id.title)
        assertEquals("player@game.test", list.getChildAt(1).findViewById<TextView>(R.id.title).text.toString())

        list.getChildAt(1).performClick()
        waitFor("the email form") { screen.findViewById<TextView>(R.id.input_email)?.isShown == true }
        // Picking that login opens the email form with its address already entered.
        assertEquals("player@game.test", screen.findViewById<TextView>(R.id.input_email).text.toString())

        screen.findViewById<TextView>(R.id.common_close).performClick()
        idle()
        assertEquals(PromiseState.REJECTED, login.state)
    }
}
