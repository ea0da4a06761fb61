/*
 * netPing and netTraceroute deliver their output as lines through the callback and return a
 * Waitable the caller can block on; rc4 yields raw bytes.
 */
package com.ralledor.core.utils

/**
 * Encoding, hashing and network diagnostics the engine supplies.
 */
interface ToolFunctionInterface {
    fun encodeBase64(str: String): String
    fun decodeBase64(str: String): String
    fun md5(str: String): String
    fun netPing(count: Int, target: String, callback: (List<String>) -> Unit): Waitable
    fun netTraceroute(target: String, port: String, maxHop: Int, callback: (List<String>) -> Unit): Waitable
    fun rc4(key: String, str: String): ByteArray
}
