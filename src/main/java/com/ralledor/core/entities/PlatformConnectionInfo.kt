/*
 * Holds a linked platform account's uuid, nickname and platform, built either from defaults or
 * from a JSON object in which any missing key becomes an empty string.
 */
package com.ralledor.core.entities

import com.ralledor.core.JsonHelper
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

data class PlatformConnectionInfo(
    var uuid: String = "",
    var nickname: String = "",
    var platform: RevealedPlatform = RevealedPlatform.DEVICE
) {
    /**
     * Expects a JSON object; each key is checked with containsKey first, so an absent field leaves
     * an empty value instead of failing the lookup.
     */
    constructor(jsonElement: JsonElement) : this() {
        uuid = if (jsonElement.jsonObject.containsKey("uuid")) JsonHelper.getJsonField(jsonElement, "uuid").jsonPrimitive.content else ""
        nickname = if (jsonElement.jsonObject.containsKey("nickname")) JsonHelper.getJsonField(jsonElement, "nickname").jsonPrimitive.content else ""
        val platformString = if (jsonElement.jsonObject.containsKey("platform")) JsonHelper.getJsonField(jsonElement, "platform").jsonPrimitive.content else ""
        // DEVICE is given as the fallback, so a missing platform key still yields a platform
        // value.
        platform = RevealedPlatform.getEnumByValue(platformString, RevealedPlatform.DEVICE)
    }
}
