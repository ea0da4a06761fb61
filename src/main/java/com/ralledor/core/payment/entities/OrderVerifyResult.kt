/*
 * Holds the outcome of an order verification read from a JSON object. The top-level "code" string
 * sets verifyStatus, and an optional "result" object supplies the sandbox and reportAdjust flags.
 * Any key that is absent leaves its default in place.
 */
package com.ralledor.core.payment.entities

import com.ralledor.core.JsonHelper
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Serializable
class OrderVerifyResult() {

    /**
     * Stays FAILED when "code" is absent.
     */
    var verifyStatus = VerifyStatus.FAILED
    var isTest = false
    var isReport = true

    constructor(element: JsonElement) : this() {
        element.jsonObject["code"]?.jsonPrimitive?.content?.let {
            verifyStatus = VerifyStatus.getEnumByValue(it)
        }
        if (element.jsonObject.containsKey("result")) {
            element.jsonObject["result"]?.let { result ->
                isTest = (if (result.jsonObject.containsKey("sandbox")) {
                    JsonHelper.getJsonField<Boolean>(
                        result,
                        "sandbox"
                    )
                } else null) ?: false
                // When reportAdjust is absent or getJsonField yields null, isReport stays true;
                // isTest falls back to false the same way. jsonObject throws if element or result
                // is not a JSON object.
                isReport = (
                        if (result.jsonObject.containsKey("reportAdjust")) {
                            JsonHelper.getJsonField<Boolean>(
                                result,
                                "reportAdjust"
                            )
                        } else null) ?: true

            }
        }
    }

}
