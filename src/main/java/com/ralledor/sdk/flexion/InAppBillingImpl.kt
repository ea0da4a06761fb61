/*
 * Implements the payment contract over the Flexion billing service. Every store call first goes
 * through connect(), which creates one BillingService with purchasesUpdateListener attached,
 * caches it, and connects it only when it is not ready. startPurchase stores a fresh promise and
 * the order in shared fields, and both are then settled in one of three ways: directly from an
 * owned-purchase lookup, from a failed launch, or later by the listener writing into the same
 * stored order. Product queries fill the inherited productCacheInfo, and fillProductInfo reads
 * that cache before it goes to the network.
 */
package com.ralledor.sdk.flexion

import com.ralledor.core.logging.mdebug
import com.ralledor.core.payment.entities.PayOrder
import com.ralledor.core.payment.entities.PaymentEvent
import com.ralledor.core.payment.entities.PaymentProcessToastType
import com.ralledor.core.payment.entities.ProductInfo
import com.ralledor.core.payment.entities.PurchaseStatus
import com.ralledor.core.payment.reasons.CheckDeliveryResultFailReason
import com.ralledor.core.payment.reasons.VerifyOrderFailReason
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.R
import com.ralledor.sdk.pament.InAppBillingAbstract
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.ToastUtil
import com.solsalor.ddpx.listener.ConnectionStateListener
import com.solsalor.ddpx.listener.PurchasesUpdateListener
import com.solsalor.ddpx.model.BillingResult
import com.solsalor.ddpx.model.BillingResults.ResultCode
import com.solsalor.ddpx.model.ItemTypes
import com.solsalor.ddpx.model.ProductDetails
import com.solsalor.ddpx.model.Purchase
import com.solsalor.ddpx.model.params.BillingFlowParams
import com.solsalor.ddpx.model.params.ConsumeParams
import com.solsalor.ddpx.model.params.ProductDetailsParams
import com.solsalor.ddpx.model.params.QueryPurchasesParams
import com.solsalor.ddpx.service.BillingService
import com.solsalor.fdk.FLX
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Flexion billing implementation over FLX.createBillingService, loaded by name from AppFactory.
 */
class InAppBillingImpl : InAppBillingAbstract() {

    private val tag = "FlexionBilling"
    /**
     * Null until the first connect() creates a service; after that the same instance is reused for
     * every call.
     */
    private var billingService: BillingService? = null
    /**
     * Set by startPurchase before any connection work, so the listener always has an order to
     * write into.
     */
    private lateinit var startPurchasePayOrder: PayOrder

    private val purchasesUpdateListener = PurchasesUpdateListener { billingResult, purchase ->
        mdebug("$tag -> onPurchasesUpdated() -> ${billingResult.debugMessage}(${billingResult.responseCode})")
        // Updates that arrive before startPurchase has run, or after its promise has settled, are
        // dropped. This keeps a late or repeated update from overwriting an order that was already
        // returned.
        if (!isStartPurchaseInitialized() || !::startPurchasePayOrder.isInitialized ||
            startPurchasePromise.state != PromiseState.PENDING
        ) {
            return@PurchasesUpdateListener
        }
        startPurchasePayOrder.apply {
            oldOrderId = ""
            isOldOrder = false
            // Only these three codes have their own status; every other response code, including
            // ones not listed here, becomes FAILED.
            purchaseStatus = when (billingResult.responseCode) {
                ResultCode.PURCHASE_SUCCESS_CODE -> PurchaseStatus.PURCHASED
                ResultCode.PURCHASE_PENDING_CODE -> PurchaseStatus.PENDING
                ResultCode.PURCHASE_USER_CANCELLED_CODE -> PurchaseStatus.CANCELLED
                else -> PurchaseStatus.FAILED
            }
            // The message takes the form debugMessage(code), matching the rejection messages
            // elsewhere in this class.
            message = "${billingResult.debugMessage}(${billingResult.responseCode})"
            // A null purchase, as with a cancel, leaves the order's purchase fields as they were.
            purchase?.let { fillPurchase(this, it) }
        }
        // Failures and cancels resolve rather than reject, so callers read the outcome from
        // purchaseStatus.
        startPurchasePromise.resolve(startPurchasePayOrder)
    }

    private fun itemType(order: PayOrder) = if (order.isSubs) ItemTypes.SUBSCRIPTION else ItemTypes.INAPP

    /**
     * Null strings become empty, and purchaseTime is stored as its decimal text.
     */
    private fun fillPurchase(order: PayOrder, purchase: Purchase) {
        order.purchaseId = purchase.orderId ?: ""
        order.purchaseToken = purchase.token ?: ""
        order.signature = purchase.signature ?: ""
        order.purchaseTime = purchase.purchaseTime.toString()
        order.originalJson = purchase.purchaseJson ?: ""
    }

    /**
     * Only a purchaseState of 0 maps to PURCHASED; every other value, not just a pending one, maps
     * to PENDING.
     */
    private fun purchaseStatus(purchase: Purchase) =
        if (purchase.purchaseState == 0) PurchaseStatus.PURCHASED else PurchaseStatus.PENDING

    /**
     * The service is created once; a service that is not ready connects first.
     */
    private fun connect(): Promise<BillingService> {
        val context = AdapterUtil.application
        // When the factory returns null, billingService stays null, so the next call tries to
        // create the service again.
        val service = billingService ?: FLX.createBillingService(context, purchasesUpdateListener)
            ?: return Promise.rejectedPromise(Throwable("Flexion billing service is not available"))
        // The service is stored before connecting, so after a failed connection the next connect()
        // reuses it and calls startConnection again.
        billingService = service
        if (service.isReady) {
            return Promise.resolvedPromise(service)
        }
        val promise = Promise<BillingService>()
        service.startConnection(context, object : ConnectionStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // The listener can report more than once, and only the first outcome settles the
                // promise.
                if (promise.state != PromiseState.PENDING) {
                    return
                }
                if (billingResult.responseCode == ResultCode.CONNECTION_SUCCESS_CODE) {
                    promise.resolve(service)
                } else {
                    promise.reject(Throwable("${billingResult.debugMessage}(${billingResult.responseCode})"))
                }
            }

            // A disconnect rejects only while setup is still pending; a disconnect after success
            // is ignored here.
            override fun onBillingServiceDisconnected() {
                if (promise.state == PromiseState.PENDING) {
                    promise.reject(Throwable("Billing Service Disconnected"))
                }
            }
        })
        return promise
    }

    private fun createProductInfo(details: ProductDetails): ProductInfo {
        return ProductInfo(details.id).apply {
            title = details.title
            description = details.description
            price = details.price
            currency = details.priceCurrencyCode
            // Micros to an amount with 2 decimals, rounding half up: 4,990,000 gives 4.99.
            amount = runCatching {
                BigDecimal(details.priceAmountMicros).divide(BigDecimal("1000000"), 2, RoundingMode.HALF_UP).toDouble()
            }.getOrElse { 0.0 }
        }.also {
            // The entry is keyed by product id, so a later query for the same id replaces the
            // earlier entry.
            productCacheInfo[it.productId] = it
        }
    }

    private fun queryProducts(service: BillingService, itemType: String, productIds: List<String>): Promise<List<ProductInfo>> {
        val promise = Promise<List<ProductInfo>>()
        // Each query covers one item type; ids of any other type are not looked up by this call.
        service.queryProductDetailsAsync(ProductDetailsParams(itemType, productIds)) { billingResult, productDetailsList ->
            if (billingResult.responseCode == ResultCode.QUERY_PRODUCT_DETAILS_SUCCESS_CODE) {
                // Each returned detail is converted and cached; an empty list resolves as an empty
                // result.
                promise.resolve(productDetailsList.map { createProductInfo(it) })
            } else {
                promise.reject(Throwable("${billingResult.debugMessage}(${billingResult.responseCode})"))
            }
        }
        return promise
    }

    private fun queryPurchases(service: BillingService, itemType: String): Promise<List<Purchase>> {
        val promise = Promise<List<Purchase>>()
        // A failed query rejects here, and startPurchase treats that as no owned purchase.
        service.queryPurchasesAsync(QueryPurchasesParams(itemType)) { billingResult, purchases ->
            if (billingResult.responseCode == ResultCode.QUERY_PURCHASES_SUCCESS_CODE) {
                promise.resolve(purchases)
            } else {
                promise.reject(Throwable("${billingResult.debugMessage}(${billingResult.responseCode})"))
            }
        }
        return promise
    }

    override fun getAppProductInfo(productIdList: List<String>): PromiseInterface<List<ProductInfo>> {
        mdebug("$tag -> getAppProductInfo() -> productIdList: $productIdList")
        val promise = Promise<List<ProductInfo>>()
        val connectPromise = connect()
        // Every id is queried as INAPP, whatever the order type; fillProductInfo, by contrast,
        // uses each order's own type.
        connectPromise.then { service ->
            queryProducts(service, ItemTypes.INAPP, productIdList).takeDelegation(promise)
        }
        // Connection errors are rewrapped with only their message.
        connectPromise.otherwise { error ->
            promise.reject(Throwable(error.message))
        }
        return promise
    }

    override fun fillProductInfo(order: PayOrder): PromiseInterface<PayOrder> {
        // A cache hit resolves at once without connecting. Any earlier createProductInfo call
        // fills the cache, including one made by getAppProductInfo.
        val cached = productCacheInfo[order.productId]
        if (cached != null) {
            return Promise.resolvedPromise(fillOrder(order, cached))
        }
        val promise = Promise<PayOrder>()
        val connectPromise = connect()
        connectPromise.then { service ->
            val queryPromise = queryProducts(service, itemType(order), listOf(order.productId))
            queryPromise.then { infos ->
                val info = infos.firstOrNull { it.productId == order.productId }
                if (info != null) {
                    promise.resolve(fillOrder(order, info))
                } else {
                    promise.reject(Throwable("Failed to find product information"))
                }
            }
            queryPromise.otherwise { error ->
                promise.reject(Throwable(error.message))
            }
        }
        connectPromise.otherwise { error ->
            promise.reject(Throwable(error.message))
        }
        return promise
    }

    /**
     * The passed order is changed in place and returned, not copied.
     */
    private fun fillOrder(order: PayOrder, info: ProductInfo): PayOrder {
        return order.apply {
            productCurrency = info.currency
            productAmount = info.amount
            productTitle = info.title
            productDescription = info.description
        }
    }

    override fun startPurchase(order: PayOrder): PromiseInterface<PayOrder> {
        // Each call replaces the previous promise, and the listener only ever settles the latest
        // one.
        startPurchasePromise = Promise()
        startPurchasePayOrder = order
        mdebug("$tag -> startPurchase() -> ${order.productId} - ${order.orderId}")
        val connectPromise = connect()
        connectPromise.then { service ->
            val ownedPromise = queryPurchases(service, itemType(order))
            ownedPromise.then { purchases ->
                val owned = purchases.firstOrNull { it.products.contains(order.productId) }
                if (owned == null) {
                    launchBillingFlow(service, order)
                } else {
                    // An owned purchase of the same product is returned as the old order it was
                    // bought for (its payload) instead of starting a new payment.
                    ToastUtil.showL(R.string.order_notice_paid)
                    order.apply {
                        oldOrderId = owned.developerPayload ?: ""
                        isOldOrder = true
                        purchaseStatus = purchaseStatus(owned)
                    }
                    fillPurchase(order, owned)
                    if (startPurchasePromise.state == PromiseState.PENDING) {
                        startPurchasePromise.resolve(order)
                    }
                }
            }
            // When the owned-purchase query fails, the code launches a new purchase flow as if
            // nothing were owned.
            ownedPromise.otherwise { launchBillingFlow(service, order) }
        }
        connectPromise.otherwise { error ->
            // A connection failure resolves the purchase as FAILED, read from the order status.
            if (startPurchasePromise.state == PromiseState.PENDING) {
                order.purchaseStatus = PurchaseStatus.FAILED
                order.message = error.message ?: ""
                startPurchasePromise.resolve(order)
            }
        }
        return startPurchasePromise
    }

    /**
     * The order id goes as the developer payload, so an owned purchase leads back to its order.
     */
    private fun launchBillingFlow(service: BillingService, order: PayOrder) {
        // An empty order id rejects rather than resolving FAILED, because the payload would then
        // lead back to no order.
        if (order.orderId.isEmpty()) {
            if (startPurchasePromise.state == PromiseState.PENDING) {
                startPurchasePromise.reject(Throwable("Current order ID is empty! Try again!"))
            }
            return
        }
        // The flag is cleared so that a reused order is not reported as old.
        order.isOldOrder = false
        val result = service.launchBillingFlow(
            AdapterUtil.currentActivity,
            BillingFlowParams(order.productId, itemType(order), order.orderId)
        )
        mdebug("$tag -> launchBillingFlow() -> ${result.debugMessage}(${result.responseCode})")
        // A started flow leaves the promise pending, and the result comes later through
        // purchasesUpdateListener. Any other code resolves the order as FAILED at once.
        if (result.responseCode != ResultCode.BILLING_FLOW_STARTED_SUCCESS_CODE &&
            startPurchasePromise.state == PromiseState.PENDING
        ) {
            order.purchaseStatus = PurchaseStatus.FAILED
            order.message = "${result.debugMessage}(${result.responseCode})"
            startPurchasePromise.resolve(order)
        }
    }

    /**
     * Flexion purchases have no acknowledge step.
     */
    override fun acknowledgeOrder(order: PayOrder): PromiseInterface<Unit> {
        return Promise.resolvedPromise(Unit)
    }

    override fun consumeOrder(order: PayOrder): PromiseInterface<Unit> {
        mdebug("$tag -> consumeOrder() -> ${order.orderId}")
        // Subscriptions are never consumed and resolve at once.
        if (order.isSubs) {
            return Promise.resolvedPromise(Unit)
        }
        val promise = Promise<Unit>()
        val connectPromise = connect()
        // The purchase is consumed by its token, which fillPurchase copies from the purchase.
        connectPromise.then { service ->
            service.consumeAsync(ConsumeParams(order.purchaseToken)) { billingResult ->
                if (billingResult.responseCode == ResultCode.CONSUME_SUCCESS_CODE) {
                    promise.resolve(Unit)
                } else {
                    promise.reject(Throwable("${billingResult.debugMessage}(${billingResult.responseCode})"))
                }
            }
        }
        // The connection error is passed on unchanged, whereas the other methods rewrap it with
        // only its message.
        connectPromise.otherwise { error ->
            promise.reject(error)
        }
        return promise
    }

    /**
     * The Flexion service has no connection to end.
     */
    override fun finishPurchase() {
        mdebug("$tag -> finishPurchase()")
    }

    override fun promoteUserInteraction(reason: Throwable, order: PayOrder): PromiseInterface<Unit> {
        mdebug("$tag -> promoteUserInteraction() -> ${order.orderId}")
        val promise = Promise<Unit>()
        // Verify and delivery failures go to the matching inherited step with this promise; any
        // other reason resolves at once.
        when (reason) {
            is VerifyOrderFailReason -> verifyOrder(promise)
            is CheckDeliveryResultFailReason -> checkDelivery(promise)
            else -> promise.resolve(Unit)
        }
        return promise
    }

    /**
     * Payment events are only logged.
     */
    override fun onProcessEvent(event: PaymentEvent, order: PayOrder) {
        mdebug("$tag -> onProcessEvent() -> ${event.name} -> ${order.orderId}")
    }

    /**
     * No toast is shown for any type.
     */
    override fun promptToast(type: PaymentProcessToastType, order: PayOrder) {
    }
}
