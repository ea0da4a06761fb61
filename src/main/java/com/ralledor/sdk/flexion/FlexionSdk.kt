package com.ralledor.sdk.flexion

import android.app.Activity
import android.content.Context
import com.ralledor.core.logging.mdebug
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.utils.AdapterUtil
import com.solsalor.fdk.FLX

/**
 * Flexion store start-up, loaded by name from FlexionSdkUtils: FLX.init, then the start-up
 * screens. The promise resolves when the screen flow has succeeded, which billing requires.
 */
class FlexionSdk {

    fun init(context: Context): Promise<Unit> {
        val promise = Promise<Unit>()
        FLX.init(context) { initCode, initMessage ->
            mdebug("FlexionSdk -> init -> $initMessage($initCode)")
            if (initCode != FLX.InitResultCodes.INIT_SUCCESS) {
                if (promise.state == PromiseState.PENDING) {
                    promise.reject(Throwable("$initMessage($initCode)"))
                }
                return@init
            }
            // The screens are started as an activity, so they need an Activity context.
            val screenContext: Context = context as? Activity
                ?: runCatching { AdapterUtil.currentActivity }.getOrDefault(context)
            FLX.showFlexionScreens(screenContext) { screenCode, screenMessage ->
                mdebug("FlexionSdk -> showFlexionScreens -> $screenMessage($screenCode)")
                if (promise.state != PromiseState.PENDING) {
                    return@showFlexionScreens
                }
                if (screenCode == FLX.ShowScreenResultCodes.SCREEN_FLOW_SUCCESS) {
                    promise.resolve(Unit)
                } else {
                    promise.reject(Throwable("$screenMessage($screenCode)"))
                }
            }
        }
        return promise
    }
}
