// Stand-in for the VK ID SDK's VKIDAuthFail: why a VK ID sign-in ended without a token.
package com.vk.id

sealed class VKIDAuthFail(val description: String) {
    class Canceled(description: String) : VKIDAuthFail(description)

    class FailedApiCall(description: String) : VKIDAuthFail(description)
}
