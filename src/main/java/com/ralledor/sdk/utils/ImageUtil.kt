/*
 * Maps a RevealedPlatform to the logo drawable for that sign-in platform, loading it through
 * AppCompatResources. The mapping sits in a companion object, so callers use it without creating
 * an instance.
 */
package com.ralledor.sdk.utils

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.appcompat.content.res.AppCompatResources

import com.ralledor.core.entities.RevealedPlatform
import com.ralledor.sdk.R

class ImageUtil {
    companion object {
        /**
         * DEVICE, the guest login, gets the guest logo rather than a platform logo. The result is
         * nullable because the loader itself may return null and because unmatched platforms fall
         * to the else branch.
         */
        fun getDrawable(context: Context, platform: RevealedPlatform): Drawable? {
            return when (platform) {
                RevealedPlatform.DEVICE -> {
                    AppCompatResources.getDrawable(context, R.drawable.d_common_logo_guest)
                }

                RevealedPlatform.EMAIL -> {
                    AppCompatResources.getDrawable(context, R.drawable.d_common_logo_email)
                }

                RevealedPlatform.FACEBOOK -> {
                    AppCompatResources.getDrawable(context, R.drawable.d_common_logo_facebook)
                }

                RevealedPlatform.GOOGLE -> {
                    AppCompatResources.getDrawable(context, R.drawable.d_common_logo_google)
                }

                RevealedPlatform.VK -> {
                    AppCompatResources.getDrawable(context, R.drawable.d_common_logo_vk)
                }

                RevealedPlatform.LINE -> {
                    AppCompatResources.getDrawable(context, R.drawable.d_common_logo_line)
                }

                RevealedPlatform.KAKAO -> {
                    AppCompatResources.getDrawable(context, R.drawable.d_common_logo_kakao)
                }

                else -> {
                    // Any platform without a listed case yields null, so callers must cope with a
                    // missing icon.
                    null
                }
            }
        }
    }
}
