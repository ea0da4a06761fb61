/*
 * Outcome of a share on one platform; the factories fix the status, and success always sets the
 * message "success".
 */
package com.ralledor.core.entities

class ShareResult(var platform: SocialPlatform, var status: ShareStatus, var message: String = ""){
    companion object{
        fun failure(platform: SocialPlatform, message: String): ShareResult{
            return ShareResult(platform, ShareStatus.FAILURE, message)
        }

        fun success(platform: SocialPlatform): ShareResult{
            return ShareResult(platform, ShareStatus.SUCCESS, "success")
        }
    }
}
