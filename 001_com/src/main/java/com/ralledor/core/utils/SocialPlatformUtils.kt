package com.ralledor.core.utils

import com.ralledor.core.SdkGlobals
import com.ralledor.core.entities.SocialPlatform

object SocialPlatformUtils {
    /**
     * The social platforms of the remote config, each with its link, in the config's order.
     */
    val availableSocialPlatform: Map<SocialPlatform, String>
        get() = SdkGlobals.getRemoteGameConfig()?.socialMedia?.socialMediaList
            ?.associate { SocialPlatform.getEnumByValue(it.platform, SocialPlatform.UNKNOWN) to it.link }
            ?: emptyMap()
}
