/*
 * Helpers for reading typed values out of JSON objects and for building a JsonElement from a
 * String-keyed map. get checks that the key exists, picks a primitive accessor from the reified
 * type, and casts the result to T. getTypedValue adds a default on top of get. toJsonElement
 * writes JSON text entry by entry and parses it with the kotlinx Json parser. The shared empty
 * element is built once from an empty map.
 */
package com.ralledor.core.entities

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * An empty map leaves the loop unused, so the text is "{}" and this parses to an empty object.
 */
private val EmptyJsonElement = emptyMap<String, String>()
    .toJsonElement()

// Returns null when the key is missing or the value cannot be read as T.
inline fun<reified T> JsonElement.get(key: String): T? {
    if (!this.jsonObject.containsKey(key))
        return null

    val field = this.jsonObject[key]!!
    // Unlisted types take the raw content string, so as? T gives null unless T is String; get<Int>
    // on "abc" gives null through intOrNull.
    return when(T::class)
    {
        Boolean::class -> field.jsonPrimitive.booleanOrNull
        Int::class -> field.jsonPrimitive.intOrNull
        Long::class -> field.jsonPrimitive.longOrNull
        Double::class -> field.jsonPrimitive.doubleOrNull
        Float::class -> field.jsonPrimitive.floatOrNull
        else -> field.jsonPrimitive.content
    } as? T
}

fun getEmptyJsonElement(): JsonElement {
    return EmptyJsonElement
}

// Null values are written as empty strings; numbers, booleans and chars are written unquoted.
fun<V> Map<String, V>.toJsonElement(): JsonElement {
    var jsonString = "{"
    for ((k, v) in this)
    {
        // For mapOf("a" to 1, "b" to null) the loop builds {"a":1,"b":"", and the trailing comma
        // is then dropped.
        jsonString += when (v)
        {
            null -> "\"$k\":\"\","
            is String -> {
                val s = StringBuilder()
                s.append("\"")
                s.append(k)
                s.append("\":")
                // JsonPrimitive quotes and escapes the string value.
                s.append(JsonPrimitive(v).toString())
                s.append(",")
                s.toString()
            }
            is Number, is Boolean, is Char -> {
                val s = StringBuilder()
                s.append("\"")
                s.append(k)
                s.append("\":")
                s.append(v)
                s.append(",")
                s.toString()
            }
            else -> {
                val s = StringBuilder()
                s.append("\"")
                s.append(k)
                s.append("\":")
                // Any other value is stored as its toString text, quoted as a JSON string.
                s.append(JsonPrimitive(v.toString()).toString())
                s.append(",")
                s.toString()
            }
        }
    }

    jsonString = jsonString.removeSuffix(",")
    jsonString += "}"

    return Json.parseToJsonElement(jsonString)
}

/**
 * The value under key read as the type of default, or default when it is missing or of another
 * type.
 */
inline fun <reified T> JsonObject.getTypedValue(key: String, default: T): T =
    (this as JsonElement).get<T>(key) ?: default
