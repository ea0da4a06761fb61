/*
 * Reads the integrity settings from one JSON element; each field falls back to false, an empty
 * string or zero when get yields null.
 */
package com.ralledor.core.entities

import kotlinx.serialization.json.JsonElement

/**
 * The Play Integrity check settings of the remote game config.
 */
class IntegrityConfig(element: JsonElement) {
    val isAllowed: Boolean = element.get<Boolean>("isAllowed") ?: false
    val deviceHash: String = element.get<String>("deviceHash") ?: ""
    val interval: Int = element.get<Int>("interval") ?: 0
    val isHandlerError: Boolean = element.get<Boolean>("isHandlerError") ?: false
    val isHandlerPrepareError: Boolean = element.get<Boolean>("isHandlerPrepareError") ?: false
}
