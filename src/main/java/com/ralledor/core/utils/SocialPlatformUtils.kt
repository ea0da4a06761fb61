package com.ralledor.core.utils

import com.ralledor.core.SdkGlobals
import com.ralledor.core.entities.SocialPlatform

object SocialPlatformUtils {
    /**
     * The social platforms of the remote config, each with its link, in the config's order.
     */
    val availableSocialPlatform: Map<SocialPlatform, String>
        get() = SdkGlobals.remoteGameConfig?.socialMedia?.socialMediaList
            ?.associate { SocialPlatform.getEnumByValue(it.platform, SocialPlatform.UNKNOWN) to it.link }
            ?: emptyMap()
}
