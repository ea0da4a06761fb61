package com.ralledor.sdk.pament

/**
 * 外部支付 空类
 * 默认实现不处理(返回失败)
 */


class ExternalBillingDefaultImpl : ExternalBillingAbstract() {
}
