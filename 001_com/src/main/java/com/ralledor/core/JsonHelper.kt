package com.ralledor.core

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

object JsonHelper {
    fun getJsonField(obj: JsonElement, key: String): Any {
        // Throws if obj is not a JSON object or the key is absent.
        return obj.jsonObject[key]!!
    }
}
