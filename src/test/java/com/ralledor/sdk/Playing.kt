package com.ralledor.sdk

import android.app.Activity
import android.content.Intent
import com.m2.m2frame.AppActivity
import com.m2.m2frame.GameStart
import com.m2.sdk.ChannelUtils
import com.ralledor.sdk.utils.AdapterUtil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The game as a player has it: started, the engine's init and login done, a role in play; and the screens it starts. */
object Playing {
    fun play(): AppActivity {
        val game = GameStart.start().get()
        GameStart.init()
        GameStart.login()
        ChannelUtils.extenInter("submitRoleInfo", "{\"serverId\":\"s1\",\"serverName\":\"One\",\"roleId\":\"r1\"," +
                "\"roleName\":\"Hero\",\"roleLevel\":\"3\",\"vipLevel\":\"2\",\"coin\":\"10\",\"gameAction\":\"2\"}")
        GameStart.idleUntil({ AdapterUtil.currentGameRole?.roleId == "r1" }, "the role")
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) continue
        return game
    }

    /** The next activity the code started (of this class, if given), once it has. */
    fun started(name: String? = null): Intent {
        var intent: Intent? = null
        GameStart.idleUntil({
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null && (name == null || intent!!.component?.className == name || intent!!.`package` == name)
        }, "a start of ${name ?: "an activity"}")
        return intent!!
    }

    /** The screen of this class the code started, created as Android creates it. */
    fun <T : Activity> screen(type: Class<T>): T = controller(type).get()

    fun <T : Activity> controller(type: Class<T>): ActivityController<T> =
        Robolectric.buildActivity(type, started(type.name)).setup().also { GameStart.idle() }
}
