package com.ralledor.sdk.utils

/**
 * Plain RC4: the key schedule from the key's UTF-8 bytes, then the key stream XORed over the
 * text's UTF-8 bytes.
 */
object RC4Util {

    fun encrypt(key: String, str: String): ByteArray {
        val k = key.toByteArray(Charsets.UTF_8)
        val data = str.toByteArray(Charsets.UTF_8)
        val s = IntArray(256) { it }
        var j = 0
        for (i in 0 until 256) {
            j = (j + s[i] + (k[i % k.size].toInt() and 0xff)) and 0xff
            val t = s[i]; s[i] = s[j]; s[j] = t
        }
        var i = 0
        j = 0
        return ByteArray(data.size) { n ->
            i = (i + 1) and 0xff
            j = (j + s[i]) and 0xff
            val t = s[i]; s[i] = s[j]; s[j] = t
            (data[n].toInt() xor s[(s[i] + s[j]) and 0xff]).toByte()
        }
    }
}
