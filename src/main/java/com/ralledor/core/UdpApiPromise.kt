/*
 * Turns API error bodies into typed rejections of a JSON promise. handleErrorResponse checks the
 * body with parseException, then reads the exception's message and code and the top-level extra
 * fields into a NovaError. reject maps that error's numeric code to a specific reason class,
 * dispatches it on the reason event bus and hands it to the base promise. Unusable bodies end in
 * the bad-response network error instead.
 */
package com.ralledor.core

import com.ralledor.core.logging.merror
import com.ralledor.core.reasons.BadResponseReason
import com.ralledor.core.reasons.DeviceBlockReason
import com.ralledor.core.reasons.IPBlockReason
import com.ralledor.core.reasons.NetworkErrorReason
import com.ralledor.core.reasons.NoResponseReason
import com.ralledor.core.reasons.OrderStatusPending
import com.ralledor.core.reasons.PlayerAlreadyExistReason
import com.ralledor.core.reasons.PlayerBlockReason
import com.ralledor.core.reasons.PlayerDeregisteredReason
import com.ralledor.core.reasons.PlayerHaveRefdReason
import com.ralledor.core.reasons.PlayerHaveSubsReason
import com.ralledor.core.reasons.PlayerTokenInvalidReason
import com.ralledor.core.reasons.RefreshTokenInvalidReason
import com.ralledor.core.reasons.UserNotExistReason
import com.ralledor.core.reasons.UuidNonidenticalReason
import com.ralledor.core.reasons.VerificationCodeInvalidReason
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.Waitable

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class UdpApiPromise(waitable: Waitable?) : Promise<JsonElement>(waitable) {
    internal fun handleErrorResponse(responseBody: String) {
        // On null, parseException has already rejected with the bad-response error, so returning
        // here avoids a second rejection.
        val exObject = parseException(responseBody) ?: return
        val exceptionObj = exObject.jsonObject["exception"]

        try {
            var exMessage: String? = null
            if (exceptionObj!!.jsonObject.containsKey("message")) {
                exMessage = exceptionObj.jsonObject["message"]!!.jsonPrimitive.content
            }
            // A missing message becomes an empty string; parseException already guaranteed a
            // non-empty code.
            if (null == exMessage) exMessage = ""

            var codeText: String? = null
            if (exceptionObj.jsonObject.containsKey("code")) {
                codeText = exceptionObj.jsonObject["code"]!!.jsonPrimitive.content
            }
            if (codeText == null) codeText = ""

            var expToken = ""
            try {
                // Extras are read from the top-level object beside exception; failures here are
                // only printed, so the error is still rejected with whatever was gathered.
                exObject.jsonObject["extra"]?.let { exObject ->
                    exObject.jsonObject.forEach {
                        when (it.key) {
                            "exp_token", "age", "available_amount" -> {
                                // All three keys write the same variable, so the last one present
                                // wins.
                                expToken = it.value.jsonPrimitive.content
                            }

                            else -> {
                                // Every other extra is appended to the message; key "a" with value
                                // "1" adds " [extra-a=1]".
                                exMessage = exMessage + " [extra-" + it.key + "=" + it.value.jsonPrimitive.content + "]"
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            // A non-numeric code makes toInt throw here; the outer catch then logs it and the
            // bad-response rejection below runs.
            reject(NovaError(exMessage!!, codeText.toInt(), token = expToken))
            // Returning skips the fallback rejection below.
            return

        } catch (e: Throwable) {
            merror("exception error = " + e.message)
        }

        reject(NetworkErrors.badResponse)
    }

    /**
     * Returns the whole parsed body only when it holds an exception object with a non-empty code;
     * otherwise, including on unparseable or non-object JSON, it rejects this promise itself and
     * returns null.
     */
    fun parseException(responseBody: String): JsonElement? {
        try {
            val jsonObject = Json.parseToJsonElement(responseBody)
            if (jsonObject.jsonObject.containsKey("exception")) {
                val exceptionObj = jsonObject.jsonObject["exception"]
                if (exceptionObj != null && exceptionObj.jsonObject.containsKey("code")) {
                    val code = exceptionObj.jsonObject["code"]?.jsonPrimitive?.content
                    if (code != null && code.isNotEmpty()) {
                        return jsonObject
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        reject(NetworkErrors.badResponse)
        return null
    }


    override fun reject(reason: Throwable) {
        // Only NovaError is accepted; any other reason throws instead of rejecting.
        val udpApiError = reason as? NovaError
            ?: throw Throwable("UdpApiPromise only accept UdpApiError to reject")

        var newReason: Throwable = udpApiError

        val code = udpApiError.code
        // Codes -1, -2 and -3 map to no-response, bad-response and network-error reasons; the
        // listed positive codes map to account, block and token reasons, so code 1006 gives
        // PlayerBlockReason with the message and token.
        newReason = when {
            code == -1 -> NoResponseReason(udpApiError.message)
            code == -2 -> BadResponseReason(udpApiError.message)
            code == -3 -> NetworkErrorReason(udpApiError.message)

            code == 1001 -> UserNotExistReason(udpApiError.message)
            code == 1005 -> DeviceBlockReason(udpApiError.message, udpApiError.token)
            code == 1006 -> PlayerBlockReason(udpApiError.message, udpApiError.token)
            code == 1007 -> IPBlockReason(udpApiError.message, udpApiError.token)

            code == 2001 -> PlayerAlreadyExistReason(udpApiError.message)
            code == 1022 -> UuidNonidenticalReason(udpApiError.message)
            code == 1010 -> VerificationCodeInvalidReason(udpApiError.message)
            code == 6006 -> PlayerHaveSubsReason(udpApiError.message)
            code == 6002 -> PlayerHaveRefdReason(udpApiError.message)
            code == 6005 -> PlayerDeregisteredReason(udpApiError.message)
            code == 3002 -> PlayerTokenInvalidReason(udpApiError.message)
            code == 3003 -> RefreshTokenInvalidReason(udpApiError.message)

            // This check comes after the specific codes, so a specific code wins even if it is
            // also listed as pending; unmatched codes keep the original NovaError.
            PendingErrorCodes.PENDING_CODE.codes.contains(code) ->
                OrderStatusPending(udpApiError.message, udpApiError.code)
            else -> reason
        }
        // Every rejection, mapped or not, is broadcast on the event bus before the base promise
        // settles.
        ReasonEventHandlers.eventBus.dispatch(ReasonEvent(newReason))
        super.reject(newReason)
    }

}
