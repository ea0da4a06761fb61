package com.ralledor.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ralledor.core.payment.entities.PurchaseResult
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.sdk.utils.AdapterUtil

/**
 * The screen a purchase runs on: it stays in front, behind the loading overlay, while the core
 * purchase (and with it the store's billing flow, started from the current activity) runs, hands
 * the outcome to the caller's promise and closes.
 */
class PamentCallActivity : BaseActivity() {
    companion object {
        private const val PRODUCT_ID = "productId"
        private const val EXTENSION_PARAM = "extensionParam"

        /** Replaced by each startSelf call; only the latest caller is answered. */
        private var activityPromise: Promise<PurchaseResult>? = null

        fun startSelf(activity: Activity, productId: String, extensionParam: String?): PromiseInterface<PurchaseResult> {
            val promise = Promise<PurchaseResult>()
            activityPromise = promise
            activity.startActivity(
                Intent(activity, PamentCallActivity::class.java)
                    .putExtra(PRODUCT_ID, productId)
                    .putExtra(EXTENSION_PARAM, extensionParam ?: "")
            )
            return promise
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val promise = activityPromise
        val sdk = AdapterUtil.sdkCore
        if (promise == null || sdk == null) {
            promise?.reject(Throwable("sdkCore is not init"))
            finish()
            return
        }
        isShowLoadingOverlay(true)
        val pi = sdk.purchase(intent.getStringExtra(PRODUCT_ID) ?: "", intent.getStringExtra(EXTENSION_PARAM) ?: "")
        pi.takeDelegation(promise)
        pi.eventually {
            runOnUiThread {
                isShowLoadingOverlay(false)
                finish()
            }
        }
    }
}
