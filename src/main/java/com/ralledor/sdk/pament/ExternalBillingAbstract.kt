/*
 * Base for external billing whose only method rejects its promise with "Not implement
 * openExternalBilling" unless a subclass overrides it.
 */
package com.ralledor.sdk.pament

import com.ralledor.core.payment.entities.PurchaseResult
import com.ralledor.core.utils.Promise

/**
 * 外部支付 基类
 * 默认实现不处理(返回失败)
 */


abstract class ExternalBillingAbstract {
    //open api
    open fun openExternalBilling(billingType: Int, linkType: Int, linkUri: String): Promise<PurchaseResult> {
        return Promise.rejectedPromise(Throwable("Not implement openExternalBilling"))
    }

}
