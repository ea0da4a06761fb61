package com.ralledor.core.entities

import com.ralledor.core.SdkGlobals
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
class VerifiablePlatform() {
    var platform: RevealedPlatform = RevealedPlatform.UNKNOWN
    var nickname: String = ""
    var uuid: String = ""

    override fun toString(): String = SdkGlobals.sdkJson.encodeToString(
        VerifiablePlatform.serializer(), this)

    constructor(ele: JsonElement) : this() {
        // Set before nickname, whose blank fallback reads platform.name. A missing field is passed
        // as an empty string, with UNKNOWN as the fallback.
        this.platform = RevealedPlatform.getEnumByValue(
            ele.get<String>("platform") ?: "",
            RevealedPlatform.UNKNOWN
        )
        // A blank nickname falls back to the platform's name
        this.nickname = (ele.get<String>("nickname") ?: "").let {
            if (it.isBlank()) { platform.name } else { it }
        }
        this.uuid = ele.get<String>("uuid") ?: ""
    }
}
