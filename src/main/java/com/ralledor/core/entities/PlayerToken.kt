/*
 * Serializable player token whose exp is compared in seconds to the current time with a ten-minute
 * safety margin; toString prints it as JSON.
 */
package com.ralledor.core.entities

import com.ralledor.core.TimeUtils
import com.ralledor.core.logging.merror
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
class PlayerToken(
    var token: String = "",
    var exp: Int = 0
) {
    fun isExpired(): Boolean {
        if (token.isEmpty()) {
            merror("current player token is null")
            return true
        }
        val currentTime = TimeUtils.currentTimeSeconds()
        // 提前 10 分钟过期
        if (exp - currentTime > 60 * 10) {
            return false
        }

        return true
    }

    override fun toString(): String {
        return Json.encodeToString(this)
    }
}
