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
        // A missing field is passed as an empty string, with UNKNOWN as the fallback.
        this.platform = RevealedPlatform.getEnumByValue(
            ele.get<String>("platform") ?: "",
            RevealedPlatform.UNKNOWN
        )
        // A blank nickname stays blank: it is the email the email login locks its field to; the
        // list shows the platform's name in its place.
        this.nickname = ele.get<String>("nickname") ?: ""
        this.uuid = ele.get<String>("uuid") ?: ""
    }
}
