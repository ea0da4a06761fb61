package com.ralledor.core.storage

/**
 * An interface for accessing and modifying key-value storage.
 *
 * This is used to abstract the underlying storage implementation.
 */
interface MutableKVStorage : ReadonlyKVStorage {
    /**
     * Sets the value for the given key.
     *
     * @param key The key to set the value for.
     * @param data The value to set.
     */
    fun set(key: String, data: String)
    
    /**
     * Removes the value for the given key.
     *
     * @param key The key to remove the value for.
     */
    fun remove(key: String)
    
    /**
     * Returns all keys in the storage.
     *
     * @return An array of all keys in the storage.
     */
    fun allKeys(): Array<String>
}
