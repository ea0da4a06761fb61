package com.ralledor.core

import com.ralledor.core.entities.get
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

object JsonHelper {
    fun getJsonField(obj: JsonElement, key: String): JsonElement {
        // Throws if obj is not a JSON object or the key is absent.
        return obj.jsonObject[key]!!
    }

    /** The value under key read as T, or null when it is missing or not a T. */
    @JvmName("getTypedJsonField")
    inline fun <reified T> getJsonField(obj: JsonElement, key: String): T? = obj.get<T>(key)

    /** The value under key read as the type of default, or default. */
    inline fun <reified T> getJsonField(obj: JsonElement, key: String, default: T): T = obj.get<T>(key) ?: default
}
