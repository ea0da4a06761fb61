/*
 * Picks a billing implementation from the "sCode" value in PackageSettings. "google" (and
 * "flexion" for in-app billing) loads a class by name through ClazzUtil.invokeClass, and any other
 * value, null included, falls back to the default class.
 */
package com.ralledor.sdk.pament

import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.entity.PackageSettings
import com.ralledor.sdk.utils.ClazzUtil

object AppFactory {

    private var instance: InAppBillingAbstract? = null

    @Throws(Exception::class)
    fun getExternalBillingInstance(): ExternalBillingAbstract {
        val sCode: String? = PackageSettings.get("sCode")
        mdebug("AppFactory -> getExternalBillingInstance: $sCode")
        val impl = when (sCode) {
            "google" -> ClazzUtil.invokeClass("com.ralledor.sdk.google.ExternalBillingImpl")
            else -> ExternalBillingDefaultImpl()
        }
        // A null from invokeClass throws Exception("Not support : <sCode>"); a non-null object of
        // the wrong type fails at the cast below with ClassCastException.
        requireNotNull(impl) { throw Exception("Not support : $sCode") }
        return impl as ExternalBillingAbstract
    }

    fun getInstance(): InAppBillingAbstract {

        instance?.let {
            return it
        }

        val sCode: String? = PackageSettings.get("sCode")

        mdebug("AppFactory -> $sCode")

        val impl = when (sCode) {
            "google" -> ClazzUtil.invokeClass("com.ralledor.sdk.google.InAppBillingImpl")
            "flexion" -> ClazzUtil.invokeClass("com.ralledor.sdk.flexion.InAppBillingImpl")
            else -> InAppBillingDefaultImpl()
        }

        requireNotNull(impl) { throw Exception("Not support : $sCode") }

        // Cached in instance, so every later getInstance call returns this same object and sCode
        // is not read again.
        return (impl as InAppBillingAbstract).also { instance = it }
    }


}
