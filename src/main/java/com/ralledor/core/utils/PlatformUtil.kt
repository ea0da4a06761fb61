/*
 * Decides which sign-in platforms are offered, based on flags in the remote game config. Each
 * property recomputes the enabled list on every read, so a config change takes effect at once.
 * supportLogin and supportConnect compare a Platform against a RevealedPlatform by enum name.
 */
package com.ralledor.core.utils

import com.ralledor.core.HistoryHolder
import com.ralledor.core.OsType
import com.ralledor.core.entities.Platform
import com.ralledor.core.entities.RevealedPlatform
import com.ralledor.core.PackageSettings2
import com.ralledor.core.SdkGlobals.remoteGameConfig

object PlatformUtil {
    private fun appleCanAuth() : Boolean {
        PackageSettings2.readSetting("osVersion").split(".")
        OsType.values()
        return false
    }

    /**
     * Returns true only if the platform is connectable and no existing connection has the same
     * name. If platformConnections is null, the elvis yields false.
     */
    fun supportConnect(platform: Platform): Boolean {
        return connectPlatforms.any { it.name == platform.name } &&
                HistoryHolder.platformConnections?.none { it.platform.name == platform.name } ?: false
    }

    /**
     * This is the same list as loginPlatforms: the enabled platforms minus DEVICE.
     */
    private val connectPlatforms: Array<RevealedPlatform>
        get() = supportRevealedPlatforms.filter { it != RevealedPlatform.DEVICE }.toTypedArray()

    private val supportRevealedPlatforms: Array<RevealedPlatform>
        get() = arrayOf(
            RevealedPlatform.APPLE,
            RevealedPlatform.FACEBOOK,
            RevealedPlatform.GOOGLE,
            RevealedPlatform.VK,
            RevealedPlatform.LINE,
            RevealedPlatform.KAKAO,
            RevealedPlatform.DEVICE,
            RevealedPlatform.EMAIL
        ).filter { support(it) }.toTypedArray()

    private fun getThirdPartyPlatforms(): Array<RevealedPlatform> {
        return supportRevealedPlatforms.filter { it != RevealedPlatform.DEVICE }.toTypedArray()
    }

    /**
     * When remoteGameConfig is null, every config-gated platform is off, while DEVICE is always
     * enabled. Enum values not listed here count as unsupported.
     */
    private fun support(platform: RevealedPlatform) : Boolean {
        return when (platform) {
            RevealedPlatform.APPLE -> appleCanAuth()
            RevealedPlatform.FACEBOOK -> remoteGameConfig?.facebookAllowed ?: false
            RevealedPlatform.GOOGLE -> remoteGameConfig?.googleAllowed ?: false
            RevealedPlatform.VK -> remoteGameConfig?.vkAllowed ?: false
            RevealedPlatform.LINE -> remoteGameConfig?.lineAllowed ?: false
            RevealedPlatform.KAKAO -> remoteGameConfig?.kakaoAllowed ?: false
            RevealedPlatform.EMAIL -> remoteGameConfig?.emailAllowed ?: false
            RevealedPlatform.DEVICE -> true
            else -> false
        }
    }

    ///< All platform avaiable in SDK
    val allPlatforms: Array<RevealedPlatform>
        get() = supportRevealedPlatforms

    /**
     * DEVICE is excluded, so supportLogin returns false for it even though it is always enabled in
     * allPlatforms.
     */
    val loginPlatforms: Array<RevealedPlatform>
        get() = supportRevealedPlatforms.filter { it != RevealedPlatform.DEVICE }.toTypedArray()

    fun supportLogin(platform: Platform) : Boolean {
        return loginPlatforms.any { it.name == platform.name }
    }
}
