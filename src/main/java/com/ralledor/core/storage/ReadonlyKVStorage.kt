package com.ralledor.core.storage

/**
 * An interface for accessing key-value storage.
 *
 * This is used to abstract the underlying storage implementation.
 */
interface ReadonlyKVStorage {
    /**
     * Gets the value for the given key.
     *
     * @param key The key to get the value for.
     * @return The value for the given key.
     */
    fun get(key: String): String
}
