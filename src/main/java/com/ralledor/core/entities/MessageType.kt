/*
 * Resolves a message type code string to an enum: "202" gives WP, while "201", empty or any other
 * text gives DISC.
 */
package com.ralledor.core.entities

/**
 * 消息类型
 */
enum class MessageType {
    DISC,
    WP,
    ;

    companion object {
        fun getMessageTypeByValue(needle: String): MessageType {
            if (needle.isEmpty())
                return DISC
            return when (needle) {
                "201" -> DISC
                "202" -> WP
                else -> DISC
            }
        }
    }
}
