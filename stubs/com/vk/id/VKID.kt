// Stand-in for the VK ID SDK's VKID. No VK ID service runs here: authorize records the asked
// scopes, and the answer comes only from a test's finishAuth or failAuth call, which goes to the
// waiting callback while its owner is not destroyed.
package com.vk.id

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.vk.id.auth.VKIDAuthCallback
import com.vk.id.auth.VKIDAuthParams

class VKID private constructor() {
    private var owner: LifecycleOwner? = null
    private var callback: VKIDAuthCallback? = null

    /** The scopes of each authorize call. */
    val requests = mutableListOf<Set<String>>()

    fun authorize(lifecycleOwner: LifecycleOwner, callback: VKIDAuthCallback, params: VKIDAuthParams = VKIDAuthParams {}) {
        requests.add(params.scopes)
        owner = lifecycleOwner
        this.callback = callback
    }

    fun finishAuth(accessToken: AccessToken) = waiting()?.onAuth(accessToken)

    fun failAuth(fail: VKIDAuthFail) = waiting()?.onFail(fail)

    private fun waiting(): VKIDAuthCallback? {
        val cb = callback?.takeIf { owner?.lifecycle?.currentState != Lifecycle.State.DESTROYED }
        callback = null
        owner = null
        return cb
    }

    companion object {
        val instance = VKID()
    }
}
