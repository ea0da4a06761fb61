/*
 * Key-value storage that chooses its backend on every call. If the application's default MMKV
 * instance exists, it uses MMKV; otherwise it uses shared preferences. No handle is cached, so
 * each call looks the store up again. Absent values read back as empty strings. Empty keys, and
 * empty values on set, are ignored.
 */
package com.ralledor.sdk.utils

import com.ralledor.core.logging.merror
import com.ralledor.core.storage.MutableKVStorage
import com.tencent.mmkv.MMKV

// Uses the MMKV file named by fileName (or the default MMKV instance when none is given);
// falls back to the "sdkShared" preferences when MMKV is not available.
internal class PersistentMutableKVStorage : MutableKVStorage {
  private lateinit var fileName: String
  /**
   * This flag is captured in each constructor because a lateinit property cannot be null-checked.
   * While it is false, fileName is never read.
   */
  private val isFileNameInitialized: Boolean
  constructor() {
    // fileName is never assigned on this path, so the flag is always false.
    this.isFileNameInitialized = this::fileName.isInitialized
  }

  constructor(fileName: String) {
    this.fileName = fileName
    // The flag is always true here.
    this.isFileNameInitialized = this::fileName.isInitialized
  }

  override fun allKeys(): Array<String> {
    try {
      // MMKV availability is judged by the default instance, even when a named file is then
      // opened.
      return if (NovaApplication.getMmkvDefault() != null) {
        val mmkv =
            if (isFileNameInitialized) {
              MMKV.mmkvWithID(fileName)
            } else {
              NovaApplication.getMmkvDefault()
            }
        // A null MMKV instance yields an empty array instead of failing.
        mmkv?.allKeys() ?: emptyArray()
      } else {
        AdapterUtil.getApplication()
            .getSharedPreferences(if (isFileNameInitialized) fileName else "sdkShared", 0)
            .all
            .keys
            .toTypedArray()
      }
    } catch (ex: Exception) {
      // Any exception is logged and falls through to the empty array below. get, remove and set
      // have no such catch.
      merror(ex.message ?: "MMKV get all key failed")
    }
    return emptyArray()
  }


  override fun get(key: String): String {
    return if (NovaApplication.getMmkvDefault() != null) {
      val mmkv =
          if (isFileNameInitialized) {
            MMKV.mmkvWithID(fileName)
          } else {
            NovaApplication.getMmkvDefault()
          }

      // A missing key and a null instance both give "", so callers cannot tell an absent key from
      // an empty value.
      mmkv?.decodeString(key, "") ?: ""
    } else {
      AdapterUtil.getApplication()
          .getSharedPreferences(if (isFileNameInitialized) fileName else "sdkShared", 0)
          .getString(key, "")
          ?: ""
    }
  }


  override fun remove(key: String) {
    if (key.isEmpty()) return

    if (NovaApplication.getMmkvDefault() != null) {
      val mmkv =
          if (isFileNameInitialized) {
            MMKV.mmkvWithID(fileName)
          } else {
            NovaApplication.getMmkvDefault()
          }

      mmkv?.removeValueForKey(key)
    } else {
      val sharedPreferences = AdapterUtil.getApplication()
          .getSharedPreferences(if (isFileNameInitialized) fileName else "sdkShared", 0)
      val editor = sharedPreferences.edit()
      editor.remove(key)
      // apply commits asynchronously, so a read that follows at once may still see the old value
      // through a different handle.
      editor.apply()
    }
  }

  override fun set(key: String, data: String) {
    // set(k, "") is dropped instead of clearing k, so an existing value stays; use remove to
    // delete it.
    if (key.isEmpty() || data.isEmpty()) return
    if (NovaApplication.getMmkvDefault() != null) {
      val mmkv =
          if (isFileNameInitialized) {
            MMKV.mmkvWithID(fileName)
          } else {
            NovaApplication.getMmkvDefault()
          }
      mmkv?.encode(key, data)
    } else {
      val sharedPreferences = AdapterUtil.getApplication()
          .getSharedPreferences(if (isFileNameInitialized) fileName else "sdkShared", 0)
      val editor = sharedPreferences.edit()
      editor.putString(key, data)
      editor.apply()
    }
  }
}
