/*
 * Builds a message from a JSON object, mapping the message_type and handler text to enums and
 * copying link. Missing keys become empty strings, which give DISC, SDK and an empty link.
 */
package com.ralledor.core.entities

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class Message() {

    /**
     * 消息类型
     * @see MessageType
     */
    var messageType: MessageType = MessageType.DISC

    /**
     * 处理器类型
     * @see MessageHandler
     */
    var messageHandler: MessageHandler = MessageHandler.SDK

    /**
     * 链接
     */
    var link: String = ""

    /**
     * 带参构造函数
     * @param jsonString 消息json
     */
    constructor(jsonString: String) : this() {
        // Malformed JSON or a non-object root throws; numeric and string values give the same
        // text, so 201 and "201" map alike.
        val json = Json.parseToJsonElement(jsonString)
        this.messageType =
            MessageType.getMessageTypeByValue(json.jsonObject["message_type"]?.jsonPrimitive?.content.orEmpty())
        this.messageHandler =
            MessageHandler.getHandlerByValue(json.jsonObject["handler"]?.jsonPrimitive?.content.orEmpty())
        link = json.jsonObject["link"]?.jsonPrimitive?.content.orEmpty()
    }
}
