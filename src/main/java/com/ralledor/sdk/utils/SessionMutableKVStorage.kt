/*
 * No-op storage that discards writes and removals, returns "" for every get and lists no keys.
 */
package com.ralledor.sdk.utils

import com.ralledor.core.storage.MutableKVStorage

class SessionMutableKVStorage:MutableKVStorage{
  override fun get(key: String): String {
    return ""
  }

  override fun allKeys(): Array<String> {
    return emptyArray()
  }

  override fun remove(key: String) {

  }

  override fun set(key: String, data: String) {
  }

}
