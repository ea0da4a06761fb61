// Stand-in for the Kakao SDK utility: the key hash is the Base64 SHA-1 of the app's first signing certificate.
package com.kakao.sdk.common.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest

object Utility {
    @Suppress("DEPRECATION")
    fun getKeyHash(context: Context): String {
        val signatures = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        val first = signatures?.firstOrNull() ?: return ""
        val digest = MessageDigest.getInstance("SHA").digest(first.toByteArray())
        return Base64.encodeToString(digest, Base64.NO_WRAP)
    }
}
