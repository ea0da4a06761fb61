/*
 * Optional ad parameters, a package name and a nullable game extension, that can be serialized and
 * print as JSON.
 */
package com.ralledor.core.entities

import com.ralledor.core.SdkGlobals
import com.ralledor.core.NullableStringSerializer

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
class AdOptionalParams() {
    var packageName: String = ""

    @Serializable(with = NullableStringSerializer::class)
    var gameExt: String? = null

    /**
     * packageName is filled from SdkGlobals.buildClientInfo() on each call, while the no-arg
     * constructor leaves it empty.
     */
    constructor(gameExtent: String) : this() {
        this.packageName = SdkGlobals.buildClientInfo().packageName
        this.gameExt = gameExtent
    }

    override fun toString(): String {
        // Default Json omits fields still at their defaults, so a no-arg instance encodes as {}.
        return Json.encodeToString(serializer(), this)
    }
}
