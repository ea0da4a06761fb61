/*
 * Initializes the Flexion SDK by reflection, but only when the sCode setting equals "flexion" and
 * ClazzUtil finds the FlexionSdk class. isAvailable returns the result of ClazzUtil.invokeClass,
 * or null. init then calls the class's static init with the Context and returns its Promise, or
 * returns null when the SDK is unavailable.
 */
package com.ralledor.sdk.utils.other

import android.content.Context

import com.ralledor.core.logging.mdebug
import com.ralledor.core.utils.Promise
import com.ralledor.sdk.entity.PackageSettings
import com.ralledor.sdk.utils.ClazzUtil

object FlexionSdkUtils {

    /**
     * 仅内部使用
     */
    private fun isAvailable(): Any? {
        // 仅限于 Flexion App，其他 App 请注释该代码块
        val appCode = PackageSettings["sCode"]
        if ("flexion" != appCode) {
            mdebug("FlexionSdkUtils -> isAvailable: Not Flexion app, appCode: $appCode")
            return null
        }
        return if (ClazzUtil.checkClazz("com.ralledor.sdk.flexion.FlexionSdk")) {
            return ClazzUtil.invokeClass("com.ralledor.sdk.flexion.FlexionSdk")
        } else {
            null
        }
    }

    /**
     * FlexionSdk 初始化.
     */
    fun init(context: Context): Promise<Unit>? {
        return if (isAvailable() != null) {
            return ClazzUtil.invokeStaticMethod("com.ralledor.sdk.flexion.FlexionSdk", "init", arrayOf(context), arrayOf(Context::class.java)) as Promise<Unit>
        } else {
            null
        }
    }

}
