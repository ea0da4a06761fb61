/*
 * Holds compile-time constants that identify this SDK release.
 */
package com.ralledor.core

object SdkReleaseInfo {
    const val SDK_VERSION = "6.5.7"
    const val SDK_RELEASE_DATE = "2026-03-27"
}
