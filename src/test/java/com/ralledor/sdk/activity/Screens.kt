package com.ralledor.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import java.time.Duration
import com.m2.m2frame.AppActivity
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.stub.server.SdkApiServer
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The game started as the device starts it, and the SDK screens it opens, for the screen tests. */
object Screens {
    /** The game's activity, once the SDK it starts is ready (its silent guest login done) against the API stand-in. */
    fun startGame(): AppActivity {
        SdkApiServer.start()
        val game = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        waitFor("the SDK's start") { AdapterUtil.sdkCore?.currentPlayer != null && AdapterUtil.sdkCore?.remoteGameConfig != null }
        return game
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main thread's clock run on a little too, for the dialogs the SDK shows after a delay. */
    private fun step() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            step()
            Thread.sleep(20)
        }
        idle()
    }

    /** The screen of this class that the code asked to start, created as the system would create it. */
    fun <T : Activity> open(screen: Class<T>): T {
        val started = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        waitFor("${screen.simpleName} to be started") {
            intent = started.nextStartedActivity?.takeIf { it.component?.className == screen.name }
            intent != null
        }
        return Robolectric.buildActivity(screen, intent).setup().get().also { idle() }
    }

    /** The view of the dialog that shows the view with this id, once one does. */
    fun dialog(id: Int): View {
        val showing = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null } }
        waitFor("a dialog with ${RuntimeEnvironment.getApplication().resources.getResourceEntryName(id)}") { showing() != null }
        return showing()!!.window!!.decorView
    }

    fun shown(root: View?, vararg ids: Int) = ids.forEach {
        val view = root?.findViewById<View>(it)
        assertNotNull("view ${root?.resources?.getResourceEntryName(it)}", view)
        assertTrue("${view!!.resources.getResourceEntryName(it)} is shown", view.isShown)
    }

    fun shown(screen: Activity, vararg ids: Int) = shown(screen.window.decorView, *ids)
}
