/*
 * Resolves a handler code string to an enum: "102" gives GAME, while "101", empty or any other
 * text gives SDK.
 */
package com.ralledor.core.entities

/**
 *  消息处理器
 */
enum class MessageHandler {
    GAME,
    SDK,
    ;

    companion object {
        fun getHandlerByValue(needle: String): MessageHandler {
            if (needle.isEmpty())
                return SDK
            return when (needle) {
                "101" -> SDK
                "102" -> GAME
                else -> SDK
            }
        }
    }
}
