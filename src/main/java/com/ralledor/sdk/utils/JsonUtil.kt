package com.ralledor.sdk.utils

import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns a JSONObject into plain maps and lists, nested values included; null values are left out.
 */
object JsonUtil {

    fun jsonObjectToMap(json: JSONObject): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        for (key in json.keys()) {
            toPlain(json.opt(key))?.let { map[key] = it }
        }
        return map
    }

    private fun toPlain(value: Any?): Any? = when (value) {
        null, JSONObject.NULL -> null
        is JSONObject -> jsonObjectToMap(value)
        is JSONArray -> (0 until value.length()).mapNotNull { toPlain(value.opt(it)) }
        else -> value
    }
}
