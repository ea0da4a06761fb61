/*
 * Holds one payment order as a mutable record that kotlinx serialization turns into JSON text,
 * which toString builds and serialized exposes. Identity rests only on productId and orderId,
 * which drive equals, hashCode and persistentKey. The productId prefix decides whether the order
 * is a subscription or a consumable.
 */
package com.ralledor.core.payment.entities

import com.ralledor.core.TimeUtils
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * 支付订单，用于保存订单信息。
 */
@Serializable
data class PayOrder(
    var productId: String,
    var orderId: String = ""
) {
    var isAuditPeriodOrder: Boolean = false
    var inAppExternalUrl: String = ""
    var purchaseId: String = ""
    var purchaseToken: String = ""
    var signature: String = ""
    var purchaseStatus: PurchaseStatus = PurchaseStatus.PENDING
    var isAcknowledged: Boolean = false
    var payLoad: OrderPayLoad? = null
    var ownerType: OwnerType = OwnerType.UNKNOWN

    /**
     * 是否是旧订单
     */
    var isOldOrder: Boolean = false
    var purchaseTime: String = "" // 购买时间
    var oldOrderId: String = ""
    var deliveryStatus: DeliveryStatus = DeliveryStatus.PENDING
    var message: String = "" // 订单消息
    var productAmount: Double = 0.0 // 产品价格
    var productCurrency: String = "" // 产品货币单位
    var productTitle: String = "" // 产品标题
    var productDescription: String = "" // 产品描述
    var originalJson: String = "" // 原始数据
    @SerialName("created_time")
    var createdTime: Int = TimeUtils.currentTimeSeconds() // 创建时间
    var serverId: String = ""
    var roleId: String = ""
    var roleName: String = ""

    /**
     * 是否已经上报营收数据
     */
    var isReportRevenue: Boolean = false

    /**
     * 是否是测试订单
     */
    var isTest: Boolean = false

    /**
     * Equals orderId, so orders built without an id all share the empty key.
     */
    val persistentKey: String
        get() = orderId

    /**
     * For example, "subs_month" and "rss1" count as subscriptions, while "gem100" does not.
     */
    val isSubs get() = productId.isNotEmpty() && (productId.startsWith("subs") || productId.startsWith("rss"))
    val productType get () = if (isSubs) "subscribe" else "consume"

    val serialized: String
        get() = toString()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PayOrder) return false // include null
        if (this.productId != other.productId) return false
        if (this.orderId != other.orderId) return false
        return true
    }

    /**
     * Mixes the same two fields that equals compares, so equal orders always hash alike.
     */
    override fun hashCode(): Int {
        return productId.hashCode() * 31 + orderId.hashCode()
    }

    override fun toString(): String {
        // Uses the default Json settings, so properties still at their defaults are left out of
        // the text.
        return Json.encodeToString(serializer(), this)
    }

}
