package com.ralledor.core

import com.ralledor.core.entities.PlayerToken
import com.ralledor.core.reasons.DeviceBlockReason
import com.ralledor.core.reasons.IPBlockReason
import com.ralledor.core.reasons.PlayerBlockReason
import com.ralledor.core.reasons.PlayerDeregisteredReason
import com.ralledor.core.reasons.PlayerTokenInvalidReason
import com.ralledor.core.reasons.RefreshTokenInvalidReason
import com.ralledor.core.reasons.VerificationCodeInvalidReason
import com.ralledor.core.utils.TimerEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the account jobs rest on: when a token counts as expired, when the timer refreshes it, which reason a server code becomes. */
class AccountRulesTest {
    @Test
    fun aPlayerTokenCountsAsExpiredTenMinutesBeforeItsEnd() {
        val now = TimeUtils.currentTimeSeconds()
        assertFalse(PlayerToken("t", now + 11 * 60).isExpired())
        assertTrue(PlayerToken("t", now + 9 * 60).isExpired())
        assertTrue(PlayerToken("", now + 3600).isExpired())
    }

    @Test
    fun theTokenRefreshTaskRunsEvery27TicksOfTenSeconds() {
        var tick: () -> Unit = {}
        val engine = object : TimerEngine {
            override fun event(task: () -> Unit) { tick = task }
            override fun resume() {}
            override fun suspend() {}
            override fun cancel() {}
        }
        var runs = 0
        val queue = TimedQueue(engine)
        queue.tasks.add(TimedTask { runs++ }.apply { period = 4 * 60 + 30 })
        queue.start()
        repeat(26) { tick() }
        assertEquals(0, runs)
        tick()
        assertEquals(1, runs)
    }

    @Test
    fun serverCodesBecomeTheReasonsTheirDialogsHandle() {
        val dispatched = mutableListOf<Throwable>()
        ReasonEventHandlers.eventBus.addListener { dispatched += it.reason }
        val expected = mapOf(1005 to DeviceBlockReason::class, 1006 to PlayerBlockReason::class, 1007 to IPBlockReason::class,
            1010 to VerificationCodeInvalidReason::class, 3002 to PlayerTokenInvalidReason::class,
            3003 to RefreshTokenInvalidReason::class, 6005 to PlayerDeregisteredReason::class, 4242 to NovaError::class)
        for ((code, reason) in expected) {
            var rejected: Throwable? = null
            UdpApiPromise(null).apply { otherwise { rejected = it } }.handleErrorResponse(
                """{"exception":{"code":$code,"message":"m"},"extra":{"exp_token":"e"}}""")
            assertEquals("code $code", reason, rejected!!::class)
            assertEquals(rejected, dispatched.last())
        }
        assertEquals("e", (dispatched.first() as DeviceBlockReason).token)
    }
}
