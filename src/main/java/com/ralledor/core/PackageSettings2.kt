package com.ralledor.core

/**
 * Reads configuration values from the engine's package settings.
 */
object PackageSettings2 {
    fun readSetting(key: String): String {
        // A missing engine, missing settings or missing key all give an empty string.
        return SdkGlobals.engine?.packageSettings?.get(key) ?: ""
    }
}
