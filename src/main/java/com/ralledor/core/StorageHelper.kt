/*
 * Reads and writes strings in the attached engine's persistent storage, giving "" when absent.
 */
package com.ralledor.core

internal class StorageHelper {

    fun readValue(key: String): String {
        return SdkGlobals.engine?.persistentStorage?.get(key) ?: ""
    }

    fun writeValue(key: String, value: String) {
        SdkGlobals.engine?.persistentStorage?.set(key, value)
    }
}
