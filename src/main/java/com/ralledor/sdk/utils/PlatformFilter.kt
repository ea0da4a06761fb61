/*
 * Decides whether a platform may be offered by checking its allowed flag in the SDK core's remote
 * game config. Google also needs Google Play to be available. The result is false when the core or
 * its config is null, and for any platform not listed.
 */
package com.ralledor.sdk.utils

import com.ralledor.core.entities.ConnectPlatform
import com.ralledor.core.entities.RevealedPlatform
import com.ralledor.sdk.service.FirebaseSdkService

class PlatformFilter {
  companion object {

    fun filter(platform:RevealedPlatform):Boolean {
      return AdapterUtil.getSdkCore()?.remoteGameConfig?.let {
         // && binds tighter than ||, so each line is a platform match ANDed with its flags. For
         // example, GOOGLE with googleAllowed true but no Play services gives false.
         platform == RevealedPlatform.FACEBOOK && it.facebookAllowed
            || platform == RevealedPlatform.EMAIL && it.emailAllowed
            || platform == RevealedPlatform.LINE && it.lineAllowed
            || platform == RevealedPlatform.VK && it.vkAllowed
            || platform == RevealedPlatform.KAKAO && it.kakaoAllowed
            || platform == RevealedPlatform.GOOGLE && it.googleAllowed&&FirebaseSdkService.isGooglePlayAvailable()
      } ?: false
    }

    /**
     * This applies the same rules to ConnectPlatform, so both overloads must be changed together.
     */
    fun filter(platform:ConnectPlatform):Boolean {
      return AdapterUtil.getSdkCore()?.remoteGameConfig?.let {
        platform == ConnectPlatform.FACEBOOK && it.facebookAllowed
            || platform == ConnectPlatform.EMAIL && it.emailAllowed
            || platform == ConnectPlatform.LINE && it.lineAllowed
            || platform == ConnectPlatform.VK && it.vkAllowed
            || platform == ConnectPlatform.KAKAO && it.kakaoAllowed
            || platform == ConnectPlatform.GOOGLE && it.googleAllowed&&FirebaseSdkService.isGooglePlayAvailable()
      } ?: false
    }
  }
}
