/*
 * Holds a refresh token with its expiry value, reports whether it has expired and prints itself as
 * JSON.
 */
package com.ralledor.core.entities

import com.ralledor.core.TimeUtils
import com.ralledor.core.logging.merror
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
class RefreshToken(
    var token: String = "",
    var exp: Int = 0
){

    fun isExpired(): Boolean{
        // An empty token, including the default one, counts as expired.
        if(token.isEmpty()){
            merror("current refresh token is null")
            return true
        }
        val time = TimeUtils.currentTimeSeconds()
        return exp - time <= 0
    }

    override fun toString(): String{
        return Json.encodeToString(serializer(),this)
    }
}
