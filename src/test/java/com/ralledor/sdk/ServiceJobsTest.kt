/*
 * Drives the SDK's service features from the engine's side under Robolectric. Each test calls
 * play(), sends the engine's request through ChannelUtils or NovaKit, and lets GameStart run the
 * main looper. It then reads what the SDK produced: the chat ZCSobotApi recorded, a permission
 * promise's state, a badge window, or a dialog. The camera tests share one order: askForTheCamera
 * runs first, because it sets permissionScreen and returns the promise and screen that answer and
 * the settings test then use.
 */
package com.ralledor.sdk

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.m2.m2frame.GameStart
import com.m2.sdk.ChannelUtils
import com.ralledor.core.SdkGlobals
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.Playing.play
import com.ralledor.sdk.Playing.controller
import com.ralledor.sdk.Playing.started
import com.ralledor.sdk.activity.PermissionActivity
import com.sobot.chat.ZCSobotApi
import engine.GameEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Customer service, permissions, the age-limit badge and leaving the game, each asked for as the game asks. */
@RunWith(RobolectricTestRunner::class)
class ServiceJobsTest {
    /**
     * The application supplies resource strings for the expected texts and, through its shadow,
     * the camera grant.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun customerServiceOpensTheChatWithThePlayerAndRole() {
        play()
        ChannelUtils.extenInter("customerService", "")
        // The chat is checked only after ZCSobotApi records one, so reading openedChat below
        // cannot find it unset.
        GameStart.idleUntil({ ZCSobotApi.openedChat != null }, "the chat")
        val chat = ZCSobotApi.openedChat
        assertEquals(app.getString(com.m2.showbiz.R.string.sobotAppKey), chat.app_key)
        assertEquals(SdkGlobals.player!!.playerId, chat.partnerid)
        assertEquals("1", chat.isVip)
        assertEquals("2", chat.vip_level)
        // containsAll checks only the field values, so the keys and the order of customer_fields
        // do not matter.
        assertTrue(chat.customer_fields.values.containsAll(listOf("s1", "One", "r1", "Hero", "3")))
        assertEquals("en", ZCSobotApi.language)
    }

    /** The game's request for the camera, the SDK's explanation and its OK: the system's question. */
    private lateinit var permissionScreen: ActivityController<PermissionActivity>

    /**
     * Requests the camera through NovaKit and builds the PermissionActivity that request starts.
     * It presses the agree button of the SDK's explanation dialog and checks that the system was
     * asked for the camera alone. The controller is kept in permissionScreen so the settings test
     * can pause and resume the same screen later.
     */
    private fun askForTheCamera(guide: Boolean): Pair<PromiseInterface<Unit>, PermissionActivity> {
        val game = play()
        val asked = NovaKit.requestPermission(game, arrayOf(Manifest.permission.CAMERA), guide)
        permissionScreen = controller(PermissionActivity::class.java)
        val screen = permissionScreen.get()
        button(R.id.permission_agree).performClick()
        // single() fails when zero or several permissions were requested, so this also rules out
        // extra permissions.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).lastRequestedPermission.requestedPermissions.single())
        return asked to screen
    }

    /**
     * Plays the system's reply to the last permission request and then idles so the promise can
     * settle.
     */
    private fun answer(screen: PermissionActivity, granted: Boolean) {
        // The grant is recorded on the application before the callback, so the app's permission
        // state matches the result handed to the screen.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val request = shadowOf(screen).lastRequestedPermission
        // Reusing the request's own code and permission list makes the callback match the request
        // the screen made.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        GameStart.idle()
    }

    /**
     * getShownDialogs keeps dialogs that were shown earlier, so only showing ones holding the id
     * count, and last() takes the newest.
     */
    private fun button(id: Int): View = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }.findViewById(id)

    @Test
    fun permissionGrantedByThePlayer() {
        val (asked, screen) = askForTheCamera(guide = true)
        answer(screen, granted = true)
        assertEquals(PromiseState.FULFILLED, asked.state)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun permissionDeniedForGoodIsGrantedInTheSettingsTheGuideOpens() {
        val (asked, screen) = askForTheCamera(guide = true)
        answer(screen, granted = false)
        // After a lasting denial with the guide on, the same agree button is relabelled with
        // permission_auth and now leads to the app's settings page.
        assertEquals(app.getString(R.string.permission_auth), (button(R.id.permission_agree) as TextView).text)
        button(R.id.permission_agree).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().action)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The return from the settings is played as a pause and resume of the same screen, and the
        // promise must be fulfilled by then, after the grant above.
        permissionScreen.pause().resume()
        assertEquals(PromiseState.FULFILLED, asked.state)
    }

    @Test
    fun permissionDeniedForGoodWithoutTheGuideFails() {
        val (asked, screen) = askForTheCamera(guide = false)
        answer(screen, granted = false)
        // Without the guide, a denial rejects the promise instead of offering the settings.
        assertEquals(PromiseState.REJECTED, asked.state)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun ageLimitBadgeShowsAtTheGivenPointAndCloses() {
        val game = play()
        // A lambda rather than a value, so each call scans the current window views again and
        // finds every view holding iv_icon.
        val badges = { WindowManagerGlobal.getInstance().windowViews.filter { it.findViewById<View>(R.id.iv_icon) != null } }
        // The x and y in this JSON are expected to become the window's layout position.
        ChannelUtils.extenInter("openAgeLimitView", "{\"x\":10,\"y\":20}")
        GameStart.idleUntil({ badges().isNotEmpty() }, "the badge")
        val at = badges().single().layoutParams as WindowManager.LayoutParams
        // Comparing the pairs checks both coordinates in one assertion, for example 10 to 20.
        assertEquals(10 to 20, at.x to at.y)
        NovaKit.closeAgeLimitView(game)
        GameStart.idle()
        assertTrue(badges().isEmpty())
    }

    @Test
    fun backKeyGoesToTheGameWhichMayAskToLeave() {
        val game = play()
        // Only engine messages received after this index count in the await below.
        val from = GameEngine.received().size
        game.onBackPressed()
        // await finds the onExtenInterRespone for keyBack. Element 2 of that message must be an
        // empty JSON object.
        assertEquals("{}", GameStart.await(from, "onExtenInterRespone", "keyBack")[2])
        // The back key alone only informs the game; the activity stays open until the game asks to
        // leave.
        assertTrue(!game.isFinishing)

        ChannelUtils.extenInter("keyBackActivity", "")
        GameStart.idle()
        // Picks the newest showing AlertDialog whose message is the exit string, skipping older
        // dialogs still in the shown list.
        val ask = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .last { it.isShowing && shadowOf(it).message == app.getString(R.string.exit) }
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        GameStart.idle()
        assertTrue(game.isFinishing)
    }
}
