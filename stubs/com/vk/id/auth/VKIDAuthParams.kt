// Stand-in for the VK ID SDK's VKIDAuthParams: the scopes a VK ID sign-in asks for.
package com.vk.id.auth

class VKIDAuthParams private constructor(val scopes: Set<String>) {
    class Builder {
        var scopes: Set<String> = emptySet()
    }

    companion object {
        fun build(builder: Builder) = VKIDAuthParams(builder.scopes)
    }
}

fun VKIDAuthParams(initializer: VKIDAuthParams.Builder.() -> Unit): VKIDAuthParams =
    VKIDAuthParams.build(VKIDAuthParams.Builder().apply(initializer))
