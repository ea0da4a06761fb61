/*
 * Covers the real-name check with SdkApiServer placing clients in VN, which the setup relies on to
 * turn the check on. Before each test the app is started and initialised, and the test waits until
 * the silent login sets SdkGlobals.player. One test completes the profile through the update form
 * and expects the next login to open no HHGamesWebViewActivity and to mark the player as checked.
 * The other feeds a reply with null data to handleRealNameResponse and expects a rejection with
 * HHGamesUnRealNameReason.
 */
package com.ralledor.core

import android.content.Intent
import com.m2.m2frame.GameStart
import com.ralledor.core.reasons.HHGamesUnRealNameReason
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.activity.HHGamesWebViewActivity
import com.ralledor.stub.server.SdkApiServer
import kotlinx.serialization.json.Json
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/** The HHGAMES real-name check's other outcomes (the page for an incomplete profile: sdk.activity.RealNameJobTest). */
@RunWith(RobolectricTestRunner::class)
class RealNameCheckTest {
    @Before
    fun startWhereTheConfigTurnsTheCheckOn() {
        SdkApiServer.locateClientsIn("VN")
        GameStart.start()
        GameStart.init()
        GameStart.idleUntil({ SdkGlobals.player != null }, "the silent login")
    }

    @Test
    fun aPlayerWhoseProfileIsCompleteLogsStraightIn() {
        val player = SdkGlobals.player!!
        // The player completed the profile on the portal's page before (its form, as the page sends it).
        val form = URL("https://cp.gameportal.example/user/profile/${player.playerId}/update?os=android")
            .openConnection() as HttpsURLConnection
        form.requestMethod = "POST"
        form.doOutput = true
        form.outputStream.use { it.write("full_name=Nguyen+An&id_number=012345678901".toByteArray()) }
        assertEquals(200, form.responseCode)
        // Posting the form alone does not mark the player as checked; only the check at login
        // does.
        assertFalse(player.isRealNameAuthed())

        assertEquals(player.playerId, JSONObject(GameStart.login()[1]).getString("uid"))
        // Drains every activity started so far; nextStartedActivity gives null when none are left,
        // which ends the sequence.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList<Intent>()
        assertFalse(started.any { it.component?.className == HHGamesWebViewActivity::class.java.name })
        assertTrue("the passed check is kept", player.isRealNameAuthed())
    }

    @Test
    fun aCheckReplyWithNullDataRejects() {
        val promise = Promise<Unit>()
        SharedState.realNameApi.handleRealNameResponse(promise, "100001", promise, Json.parseToJsonElement("""{"data":null}"""))
        assertEquals(PromiseState.REJECTED, promise.state)
        var reason: Throwable? = null
        promise.otherwise { reason = it }
        assertTrue(reason.toString(), reason is HHGamesUnRealNameReason)
    }
}
