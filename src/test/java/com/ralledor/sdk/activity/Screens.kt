package com.ralledor.sdk.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.m2.m2frame.AppActivity
import com.m2.m2frame.GameStart
import com.ralledor.sdk.utils.AdapterUtil
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog

/** The SDK screens as the started game opens them, for the screen tests. */
object Screens {
    /** The game's activity, once the SDK it starts is ready (its silent guest login done). */
    fun startGame(): AppActivity {
        val game = GameStart.start().get()
        waitFor("the SDK's start") { AdapterUtil.sdkCore?.currentPlayer != null && AdapterUtil.sdkCore?.remoteGameConfig != null }
        return game
    }

    fun idle() = GameStart.idle()

    fun waitFor(what: String, done: () -> Boolean) {
        GameStart.idleUntil(done, what)
        idle()
    }

    /** The screen of this class that the code asked to start, created as the system would create it. */
    fun <T : Activity> open(screen: Class<T>): T {
        val started = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        waitFor("${screen.simpleName} started") {
            intent = started.nextStartedActivity?.takeIf { it.component?.className == screen.name }
            intent != null
        }
        return Robolectric.buildActivity(screen, intent).setup().get().also { idle() }
    }

    /** The view of the dialog that shows the view with this id, once one does. */
    fun dialog(id: Int): View {
        val showing = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null } }
        waitFor("dialog with ${RuntimeEnvironment.getApplication().resources.getResourceEntryName(id)}") { showing() != null }
        return showing()!!.window!!.decorView
    }

    fun shown(root: View?, vararg ids: Int) = ids.forEach {
        val view = root?.findViewById<View>(it)
        assertNotNull("view ${root?.resources?.getResourceEntryName(it)}", view)
        assertTrue("${view!!.resources.getResourceEntryName(it)} is shown", view.isShown)
    }

    fun shown(screen: Activity, vararg ids: Int) = shown(screen.window.decorView, *ids)

    /**
     * The sign-in screen that this screen started for its result, created as the system would; answer() answers it
     * through its SDK's stand-in, and its result goes back to the screen.
     */
    fun <T : Activity> signIn(screen: Activity, signInScreen: Class<T>, answer: (T) -> Unit) {
        var start: ShadowActivity.IntentForResult? = null
        GameStart.idleUntil({ start = shadowOf(screen).nextStartedActivityForResult; start != null }, "the ${signInScreen.simpleName} sign-in")
        val signIn = Robolectric.buildActivity(signInScreen, start!!.intent).setup().get()
        answer(signIn)
        GameStart.idleUntil({ signIn.isFinishing }, "the sign-in's answer")
        shadowOf(screen).receiveResult(start!!.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
    }
}
