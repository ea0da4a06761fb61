/*
 * Serializable log record of a level and a message, stamped by default with
 * TimeUtils.currentTimeSeconds() as time_shift; equality and hashing ignore that stamp, and
 * toString gives the record's JSON form.
 */
package com.ralledor.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
@SerialName("com.ralledor.core.logging.LogTraceInfo")
class LogTraceInfo(
    val level: LogLevel,
    val message: String,
    @SerialName("time_shift") val timeShift: Int = TimeUtils.currentTimeSeconds()
) {

    // timeShift is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LogTraceInfo) return false

        if (level != other.level) return false
        if (message != other.message) return false

        return true
    }

    /**
     * Hashes only the fields that equals compares, so equal records always share a hash.
     */
    override fun hashCode(): Int {
        var result = level.hashCode()
        result = 31 * result + message.hashCode()
        return result
    }

    override fun toString(): String {
        return Json.encodeToString(serializer(), this)
    }

}
