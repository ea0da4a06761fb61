/*
 * Holds compile-time constants shared across the SDK: log tags, the result codes 200, 201 and 202,
 * the default shared-preferences file name and the SDK version string.
 */
package com.ralledor.sdk.utils

class Constant {
    companion object {
        const val SANDBOX_TAG = "Sdk-SandBox"
        const val PRODUCTION_TAG = "Sdk"
        const val SUCCESS = 200
        const val FAIL = 201
        const val CANCEL = 202
        const val ANDROID_SHARED_DEFAULT_FILE_NAME = "sdkShared"
        const val SDK_VERSION = "6.5.7"
    }
}
