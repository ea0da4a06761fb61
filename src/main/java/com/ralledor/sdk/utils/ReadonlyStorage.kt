/*
 * Read-only key-value view that hands every lookup to PackageSettings.get.
 */
package com.ralledor.sdk.utils

import com.ralledor.core.storage.ReadonlyKVStorage
import com.ralledor.sdk.entity.PackageSettings

class ReadonlyStorage:ReadonlyKVStorage {
  override fun get(key: String): String {

    return PackageSettings.get(key)
  }
}
