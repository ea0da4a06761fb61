/*
 * Connects the SDK's payment flow to Google Play Billing: it loads product prices, launches
 * purchases, and recovers purchases that were bought but not yet finished. startPurchase stores
 * the order and a fresh promise in shared fields, then rebuilds and connects the BillingClient
 * through init. It then either reuses a purchase the user already owns or launches the billing
 * flow, and the Play result comes back through purchasesUpdatedListener or
 * userChoiceBillingListener, which resolve that stored promise. getAppProductInfo queries product
 * details, then collects owned purchases into unHandleList and runs each one through acknowledge,
 * server verification, consume and revenue reporting before ending the connection. Most promises
 * are resolved only while still pending, so late or repeated callbacks leave a settled result
 * unchanged.
 */
package com.ralledor.sdk.google

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.UserChoiceBillingListener
import com.android.billingclient.api.UserChoiceDetails
import com.google.common.collect.ImmutableList
import com.ralledor.core.logging.mdebug
import com.ralledor.core.payment.entities.OwnerType
import com.ralledor.core.payment.entities.PayOrder
import com.ralledor.core.payment.entities.PaymentEvent
import com.ralledor.core.payment.entities.PaymentProcessToastType
import com.ralledor.core.payment.entities.ProductInfo
import com.ralledor.core.payment.entities.PurchaseStatus
import com.ralledor.core.payment.entities.VerifyStatus
import com.ralledor.core.payment.reasons.CheckDeliveryResultFailReason
import com.ralledor.core.payment.reasons.VerifyOrderFailReason
import com.ralledor.core.tasking.SequentialTaskQueue
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.NovaKit
import com.ralledor.sdk.R
import com.ralledor.sdk.entity.PackageSettings
import com.ralledor.sdk.pament.InAppBillingAbstract
import com.ralledor.sdk.utils.ActivityUtil
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.ToastUtil
import com.ralledor.sdk.utils.WebUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Google Play billing implementation.
 */
class InAppBillingImpl : InAppBillingAbstract() {

    private val tag = "InAppBillingImpl"
    /**
     * Replaced by every init() call with both listeners attached. Reading it before the first
     * init() throws, which is why startConnect and finishPurchase check isInitialized first.
     */
    private lateinit var billingClient: BillingClient
    /**
     * The order of the purchase in progress, replaced by each startPurchase call. Both listeners
     * and getProductInfoByProductId read and update it, and they resolve startPurchasePromise with
     * it.
     */
    private lateinit var startPurchasePayOrder: PayOrder
    /**
     * Called when the user picks the alternative billing option in the Play dialog. It acts only
     * while a started purchase promise exists and is neither fulfilled nor rejected, so a choice
     * that arrives after the purchase has ended is ignored.
     */
    private val userChoiceBillingListener: UserChoiceBillingListener =
        UserChoiceBillingListener { userChoiceDetails ->

            if (isStartPurchaseInitialized() &&
                startPurchasePromise.state != PromiseState.FULFILLED &&
                startPurchasePromise.state != PromiseState.REJECTED
            ) {

                // Reading the lateinit order without this check would throw if no startPurchase
                // call has stored one yet.
                if (!::startPurchasePayOrder.isInitialized) {
                    mdebug("$tag -> startPurchasePayOrder is not initialized ")
                    return@UserChoiceBillingListener
                }

                // The debug log that reads the first chosen product, the URL building and the
                // tracking call are all inside the try. A failure there is only logged, and the
                // order is still resolved as pending below.
                try {
                    mdebug(
                        tag +
                            " -> userChoiceBillingListener() -> token:${userChoiceDetails.externalTransactionToken} -> transactionId:${userChoiceDetails.originalExternalTransactionId} -> ${(userChoiceDetails.products[0] as UserChoiceDetails.Product).id}"
                    )
                    // Fills the order's external URL template, putting the external transaction
                    // token in place of {externalToken}. When the SDK core is absent the URL
                    // becomes an empty string, and nothing is opened or tracked.
                    val inAppExternalUrl =
                        AdapterUtil.sdkCore?.replacePlaceholders(
                            startPurchasePayOrder.inAppExternalUrl,
                            customPlaceholders = mapOf("{externalToken}" to userChoiceDetails.externalTransactionToken),
                        ) ?: ""
                    if (inAppExternalUrl.isNotEmpty()) {
                        // The page opens only when the remote config supplies a show type. The
                        // tracking event below is logged whenever the URL is non-empty, whether or
                        // not the page was opened.
                        AdapterUtil.sdkCore?.remoteGameConfig?.alternativeBillingShowType?.let {
                            WebUtils.open(
                                activity = AdapterUtil.currentActivity,
                                url = inAppExternalUrl,
                                it,
                            )
                        }
                        NovaKit.trackingKit?.logEvent(
                            name = "sdkUseExternalBill",
                            mapOf(
                                "order_id" to startPurchasePayOrder.orderId,
                                "external_token" to userChoiceDetails.externalTransactionToken,
                                "product_id" to startPurchasePayOrder.productId,
                                "amount" to startPurchasePayOrder.productAmount,
                                "currency" to startPurchasePayOrder.productCurrency,
                            ),
                            1,
                        )
                    }
                } catch (e: Exception) {
                    mdebug("$tag -> userChoiceBillingListener() -> open external url error: ${e.message}")
                }

                // Payment continues outside Play, so this listener gets no final result and
                // reports the order as PENDING with its old-order fields cleared. The PENDING
                // check keeps a promise that is already settled from being resolved a second time.
                if (isStartPurchaseInitialized() &&
                    startPurchasePromise.state == PromiseState.PENDING
                ) {
                    startPurchasePayOrder.apply {
                        this.oldOrderId = ""
                        this.isOldOrder = false
                        this.purchaseStatus = PurchaseStatus.PENDING
                        this.message = "User choice billing flow completed with response: pending"
                    }
                    startPurchasePromise.resolve(startPurchasePayOrder)
                }
            }
        }
    /**
     * Receives the outcome of launchBillingFlow. Only purchases that contain the current order's
     * product id are considered. If none match, even when Play returned purchases for other
     * products, the order is settled as cancelled or failed.
     */
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            mdebug("$tag -> PurchasesUpdatedListener() -> ${billingResult.debugMessage}(${billingResult.responseCode}) ${purchases?.size} ")
            if (isStartPurchaseInitialized() &&
                startPurchasePromise.state != PromiseState.FULFILLED &&
                startPurchasePromise.state != PromiseState.REJECTED
            ) {
                if (!::startPurchasePayOrder.isInitialized) {
                    mdebug("$tag -> startPurchasePayOrder is not initialized ")
                    return@PurchasesUpdatedListener
                }

                // filter yields null only when Play passed no list, and isNullOrEmpty below treats
                // that case the same as finding no match.
                val purchase =
                    purchases?.filter { it.products.contains(startPurchasePayOrder.productId) }
                mdebug("$tag -> PurchasesUpdatedListener() -> startPurchasePromise.state=${startPurchasePromise.state}")
                // Example: a user-canceled result with no purchases gives CANCELLED plus a message
                // from getResponseByCode. Any other code, such as an already-owned result, gives
                // FAILED.
                if (purchase.isNullOrEmpty()) {
                    mdebug("!!!!!!! isNullOrEmpty")

                    startPurchasePayOrder.oldOrderId = ""
                    startPurchasePayOrder.isOldOrder = false
                    startPurchasePayOrder.purchaseStatus =
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                            PurchaseStatus.CANCELLED
                        } else {
                            PurchaseStatus.FAILED
                        }
                    startPurchasePayOrder.message = getResponseByCode(billingResult.responseCode)
                    // The other listener may already have settled the promise, so only a pending
                    // one is resolved.
                    if (startPurchasePromise.state == PromiseState.PENDING) {
                        startPurchasePromise.resolve(startPurchasePayOrder)
                    }
                } else {
                    // Only the first matching purchase is used. Play's purchased and pending
                    // states map directly, the unspecified state maps to FAILED, and any other
                    // state maps to CANCELLED.
                    purchase[0].let { firstPurchase ->
                        startPurchasePayOrder.apply {
                            oldOrderId = ""
                            isOldOrder = false
                            purchaseStatus =
                                when (firstPurchase.purchaseState) {
                                    Purchase.PurchaseState.PURCHASED -> {
                                        PurchaseStatus.PURCHASED
                                    }

                                    Purchase.PurchaseState.PENDING -> {
                                        PurchaseStatus.PENDING
                                    }

                                    Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                                        PurchaseStatus.FAILED
                                    }

                                    else -> {
                                        PurchaseStatus.CANCELLED
                                    }
                                }
                            // Purchase identity and proof fields are copied only for pending or
                            // purchased states. acknowledgeOrder and consumeOrder later take the
                            // purchaseToken from the order.
                            if (firstPurchase.purchaseState == Purchase.PurchaseState.PENDING ||
                                firstPurchase.purchaseState == Purchase.PurchaseState.PURCHASED
                            ) {
                                purchaseId = firstPurchase.orderId ?: ""
                                purchaseToken = firstPurchase.purchaseToken
                                signature = firstPurchase.signature
                                purchaseTime = firstPurchase.purchaseTime.toString()
                                isAcknowledged = firstPurchase.isAcknowledged
                                originalJson = firstPurchase.originalJson
                            }
                        }
                    }
                    if (isStartPurchaseInitialized() &&
                        startPurchasePromise.state == PromiseState.PENDING
                    ) {
                        startPurchasePromise.resolve(startPurchasePayOrder)
                    }
                }
            }
        }

    /**
     * Claimed by handlerPendingPurchase through compareAndSet, so a second call made while a run
     * is starting returns at once instead of processing the same purchases again.
     */
    private val isRunning = AtomicBoolean()
    /**
     * Owned purchases of both product types, collected by getAppProductInfo.
     * handlerPendingPurchase reassigns it to a deduplicated copy and processes that copy, and the
     * list is cleared after each recovery run.
     */
    private var unHandleList = mutableListOf<Purchase>()

    /**
     * Finishes a verified recovered order. It refreshes the order's price from product details,
     * consumes the purchase, and then logs revenue. It rejects at once when the SDK core is not
     * initialized.
     */
    private fun consumeAndReport(
        order: PayOrder,
        isReport: Boolean,
        isTest: Boolean
    ): PromiseInterface<Unit> {
        if (!AdapterUtil.isSdkCoreInit) {
            return Promise.rejectedPromise(Throwable("Sdk core is null"))
        }
        return fillProductInfo(order).then { payOrder ->
            consumeOrder(payOrder).then {
                // Recovered orders are reported under the SDK order id read back from Play
                // (oldOrderId), and new orders under orderId. Example: isOldOrder true, oldOrderId
                // "A1" and orderId "" report "A1". If the chosen id is empty, no revenue is
                // logged.
                val orderId = if (payOrder.isOldOrder) payOrder.oldOrderId else payOrder.orderId
                if (orderId.isNotEmpty()) {
                    AdapterUtil.sdkCore?.trackingKit?.logRevenue(
                        price = payOrder.productAmount,
                        currency = payOrder.productCurrency,
                        purchaseId = orderId,
                        productId = order.productId,
                        isReportRevenue = isReport,
                        isTest = isTest,
                    )
                }
            }
            Unit
        }
    }

    /**
     * Builds a ProductInfo from Play details and caches it in productCacheInfo by product id, so
     * that fillProductInfo can later answer from the cache. Subscriptions take the first pricing
     * phase of the first offer, and one-time products take the one-time offer.
     */
    private fun createProductInfo(productDetail: ProductDetails): ProductInfo {
        return ProductInfo(productDetail.productId).apply {
            title = productDetail.title
            description = productDetail.description
            var priceMicros = ""
            if (isSubs()) {
                productDetail.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.let {
                    priceMicros = (it[0]?.priceAmountMicros).toString()
                    currency = it[0]?.priceCurrencyCode ?: ""
                    price = it[0]?.formattedPrice ?: ""
                }
            } else {
                productDetail.oneTimePurchaseOfferDetails?.let {
                    priceMicros = it.priceAmountMicros.toString()
                    currency = it.priceCurrencyCode
                    price = it.formattedPrice
                }
            }
            // Micro units become a decimal amount with two places, rounded half up: 1990000 gives
            // 1.99, and 1234567 gives 1.23. An empty or unparseable value, such as the text
            // produced when a subscription phase has no price, gives 0.0.
            amount =
                runCatching {
                    if (priceMicros.isNotEmpty()) {
                        BigDecimal(priceMicros).divide(
                            BigDecimal("1000000"),
                            2,
                            RoundingMode.HALF_UP
                        )
                            .toDouble()
                    } else {
                        0.0
                    }
                }.getOrElse { 0.0 }
        }.also {
            // Every product built here, from any query, overwrites the cache entry for its id.
            productCacheInfo[it.productId] = it
        }
    }

    /**
     * Fills the order's currency, amount, title and description, first from the product cache and
     * otherwise from one Play query for that product and type. The same order object is changed in
     * place and also returned through the promise. An init failure, or a failed or empty query,
     * rejects the promise.
     */
    override fun fillProductInfo(order: PayOrder): PromiseInterface<PayOrder> {
        val promise = Promise<PayOrder>()
        val initPromise = init()
        initPromise.then {
            val productCacheInfo = productCacheInfo[order.productId]
            if (productCacheInfo != null) {
                mdebug("$tag -> fillProductInfo() -> cache -> $productCacheInfo")
                order.apply {
                    productCurrency = productCacheInfo.currency
                    productAmount = productCacheInfo.amount
                    productTitle = productCacheInfo.title
                    productDescription = productCacheInfo.description
                }
                // The cached path resolves here, and the return keeps the Play query below from
                // running.
                if (promise.state == PromiseState.PENDING) {
                    promise.resolve(order)
                }
                return@then promise
            }

            val skuList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(order.productId)
                    .setProductType(if (order.isSubs) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP)
                    .build()
            )
            val params: QueryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(skuList)
                .build()
            mdebug("$tag -> fillProductInfo() -> to there")
            billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsResult ->
                mdebug(
                    "$tag -> fillProductInfo() -> responseCode:${billingResult.responseCode} -> size:${productDetailsResult.productDetailsList.size}"
                )
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                    productDetailsResult.productDetailsList.isNotEmpty()
                ) {
                    // createProductInfo also caches this result, so the next call for the same
                    // product skips the query.
                    val info = createProductInfo(productDetailsResult.productDetailsList[0])
                    order.apply {
                        productCurrency = info.currency
                        productAmount = info.amount
                        productTitle = info.title
                        productDescription = info.description
                    }
                    mdebug("$tag -> fillProductInfo() -> order:$order")
                    if (promise.state == PromiseState.PENDING) {
                        promise.resolve(order)
                    }
                    return@queryProductDetailsAsync
                }
                if (promise.state == PromiseState.PENDING) {
                    promise.reject(
                        Throwable(
                            "Failed to find product information(responseCode：${billingResult.responseCode})"
                        )
                    )
                }
            }
        }

        initPromise.otherwise { error ->
            mdebug("GoogleBilling -> fillProductInfo() -> init fail -> Error:${error.message}")
            if (promise.state == PromiseState.PENDING) {
                promise.reject(Throwable(error.message))
            }
        }
        return promise
    }

    /**
     * Queries details for every product in the builder in one call and maps each to a ProductInfo.
     * A failed or empty query still resolves, with an empty list, so getAppProductInfo goes on
     * with whatever the other query returns.
     */
    private fun getProduct(
        productIds: ImmutableList.Builder<QueryProductDetailsParams.Product>
    ): PromiseInterface<List<ProductInfo>> {
        val list = mutableListOf<ProductInfo>()
        val promise = Promise<List<ProductInfo>>().apply {
            val params: QueryProductDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(productIds.build()).build()
            billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsResult ->
                mdebug(
                    "$tag -> getAppProductInfo() -> responseCode:${billingResult.responseCode} -> size:${productDetailsResult.productDetailsList.size}"
                )
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                    && productDetailsResult.productDetailsList.isNotEmpty()
                ) {
                    productDetailsResult.productDetailsList.forEach {
                        mdebug("$tag -> getProductInfoByProductId() -> skuDetails:$it")
                        list.add(createProductInfo(it))
                    }
                    if (state == PromiseState.PENDING) {
                        resolve(list)
                    }
                } else {
                    if (state == PromiseState.PENDING) {
                        resolve(list)
                    }
                }
            }
        }

        return promise
    }

    /**
     * Turns a billing response code into a readable message with the code appended. It is used as
     * the order message when a purchase ends without a matching purchase. Two codes share the
     * network message, and any unlisted code gives "Unknown(code)".
     */
    private fun getResponseByCode(responseCode: Int): String {
        return when (responseCode) {
            0 -> {
                "Success($responseCode)"
            }

            1 -> {
                "User pressed back or canceled a dialog($responseCode)"
            }

            2, 12 -> {
                "Network connection is down($responseCode)"
            }

            3 -> {
                "Billing API version is not supported for the type requested($responseCode)"
            }

            4 -> {
                "Requested product is not available for purchase($responseCode)"
            }

            5 -> {
                "Obfuscated profile id cannot be set without obfuscated account id.($responseCode)"
            }

            6 -> {
                "Fatal error during the API action($responseCode)"
            }

            7 -> {
                "Failure to purchase since item is already owned($responseCode)"
            }

            8 -> {
                "Failure to consume since item is not owned($responseCode)"
            }

            -2 -> {
                "Requested feature is not supported by Play Store on the current device($responseCode)"
            }

            -3 -> {
                "The request has reached the maximum timeout before Google Play responds.($responseCode)"
            }

            -1 -> {
                "Play Store service is not connected now - potentially transient state.($responseCode)"
            }

            else -> {
                "Unknown($responseCode)"
            }
        }
    }

    /**
     * Opens the Play purchase dialog for startPurchasePayOrder after fetching its product details.
     * It does not resolve the purchase promise on success; the outcome arrives later through
     * purchasesUpdatedListener or userChoiceBillingListener. A failed or empty query, or an order
     * without an id, rejects startPurchasePromise instead.
     */
    private fun getProductInfoByProductId() {
        mdebug(
            tag +
                " -> getProductInfoByProductId() -> ${startPurchasePayOrder.orderId} -> ${startPurchasePayOrder.productId} isSubs:" +
                startPurchasePayOrder.isSubs
        )
        val params =
            QueryProductDetailsParams.newBuilder().setProductList(
                ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder().apply {
                        setProductId(startPurchasePayOrder.productId)
                        setProductType(
                            if (startPurchasePayOrder.isSubs) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP
                        )
                    }.build()
                ),
            )
                .build()
        mdebug("$tag -> getProductInfoByProductId() -> to there")
        billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsResult ->
            mdebug(
                "$tag -> getProductInfoByProductId() -> responseCode:${billingResult.responseCode} -> size:${productDetailsResult.productDetailsList.size}"
            )
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                productDetailsResult.productDetailsList.isNotEmpty()
            ) {
                if (!::startPurchasePayOrder.isInitialized ||
                    startPurchasePayOrder.orderId.isEmpty()
                ) {
                    if (startPurchasePromise.state == PromiseState.PENDING) {
                        startPurchasePromise.reject(
                            Throwable(
                                "Current order ID is empty! Try again!"
                            )
                        )
                    }
                    return@queryProductDetailsAsync
                }

                startPurchasePayOrder.isOldOrder = false
                val skuDetails = productDetailsResult.productDetailsList[0]
                mdebug("$tag -> getProductInfoByProductId() -> skuDetails:$skuDetails")

                var productDetails: BillingFlowParams.ProductDetailsParams? = null

                if (!startPurchasePayOrder.isSubs) { // inapp
                    productDetails =
                        BillingFlowParams.ProductDetailsParams.newBuilder().apply {
                            setProductDetails(skuDetails)
                        }.build()
                } else { // subs
                    // Subscriptions need an offer token. The first offer's token is used, or an
                    // empty string when the product has no offers.
                    val offerToken =
                        skuDetails.subscriptionOfferDetails?.get(0)?.offerToken ?: ""
                    productDetails =
                        BillingFlowParams.ProductDetailsParams.newBuilder().apply {
                            setProductDetails(skuDetails)
                            setOfferToken(offerToken)
                        }.build()
                }
                val detailsParamsList: MutableList<BillingFlowParams.ProductDetailsParams> =
                    mutableListOf(productDetails)
                val billingFlowParams =
                    BillingFlowParams.newBuilder().setProductDetailsParamsList(
                        detailsParamsList
                    )
                        .setObfuscatedAccountId(startPurchasePayOrder.orderId)
                        .setIsOfferPersonalized(true).apply {
                            setObfuscatedProfileId(
                                startPurchasePayOrder.orderId +
                                    "_" + AdapterUtil.sdkCore?.clientInfo?.sdkVersion
                            )
                        }
                        .build()
                // Opens over the current activity. The result is delivered to
                // purchasesUpdatedListener on the client built by the latest init().
                billingClient.launchBillingFlow(ActivityUtil.currentActivity, billingFlowParams)
            } else {
                if (startPurchasePromise.state == PromiseState.PENDING) {
                    startPurchasePromise.reject(
                        Throwable(
                            "Failed to find product information(responseCode：${billingResult.responseCode})"
                        )
                    )
                }
            }
        }
    }

    /**
     * Processes the collected owned purchases through a sequential task queue. It returns an
     * already resolved promise when the list is empty, or when another run holds isRunning.
     */
    private fun handlerPendingPurchase(): Promise<Unit> {
        mdebug("$tag -> handlerPendingPurchase() -> list:$unHandleList")
        if (unHandleList.isEmpty()) {
            return Promise.resolvedPromise(Unit)
        }
        if (!isRunning.compareAndSet(false, true)) {
            return Promise.resolvedPromise(Unit)
        }
        isRunning.set(true)
        // Deduplicates by purchase token, because repeated collections can add the same purchase
        // twice. Example: five purchases, two of which share a token, become four tasks.
        unHandleList = unHandleList
            .asSequence()
            .distinctBy { it.purchaseToken }
            .toMutableList()

        // Each purchase becomes one async task that calls processPurchaseList. The queue's result
        // is delegated to the returned promise, and an exception while starting the queue rejects
        // that promise.
        val queue = SequentialTaskQueue()
        for (purchase in unHandleList) {
            queue.addAsyncTask { processPurchaseList(purchase) }
        }
        val promise = Promise<Unit>()
        try {
            queue
                .execute()
                .takeDelegation(promise)
        } catch (e: Exception) {
            mdebug("$tag -> handlerPendingPurchase() -> e:$e")
            promise.reject(e)
        } finally {
            // isRunning is cleared whether execute() returned or threw.
            isRunning.set(false)
        }
        return promise
    }

    /**
     * Creates a new BillingClient for the current activity on every call and then connects it. The
     * client is wired to both listeners and has pending one-time purchases and user choice billing
     * enabled. startPurchase, fillProductInfo and getAppProductInfo all begin here, so each of
     * these calls replaces the client the previous call used.
     */
    private fun init(): Promise<Unit> {
        billingClient =
            BillingClient.newBuilder(ActivityUtil.currentActivity)
                .setListener(this.purchasesUpdatedListener)
                .enablePendingPurchases(
                    PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
                )
                .enableUserChoiceBilling(this.userChoiceBillingListener)
                .build()
        return startConnect()
    }

    /**
     * Recovers one owned purchase. It handles only PURCHASED ones that carry an SDK order id in
     * their account identifiers and list at least one product; every other purchase resolves at
     * once with no action. The purchase becomes an old order whose oldOrderId is that SDK order
     * id, and it is then acknowledged, verified by the SDK core and, depending on the result,
     * consumed and reported.
     */
    private fun processPurchaseList(purchase: Purchase): PromiseInterface<Unit> {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return Promise.resolvedPromise(Unit)
        }

        val obfuscatedAccountId =
            purchase.accountIdentifiers?.obfuscatedAccountId
        if (obfuscatedAccountId == null) {
            mdebug(
                "$tag -> processPurchaseList() -> purchase.purchaseState:${purchase.purchaseState} -> sdk order id is null."
            )
            return Promise.resolvedPromise(Unit)
        }
        if (purchase.products.isEmpty()) {
            return Promise.resolvedPromise(Unit)
        }
        val productId = purchase.products.firstOrNull()
            ?: return Promise.resolvedPromise(Unit)
        val promise = Promise<Unit>()
        try {
            val order = PayOrder(productId, "").apply {
                purchaseId = purchase.orderId ?: ""
                originalJson = purchase.originalJson
                purchaseToken = purchase.purchaseToken
                ownerType = OwnerType.getEnumByValue(PackageSettings.get("sCode"))
                this.isAcknowledged = purchase.isAcknowledged
                this.productId = purchase.products[0]
                isOldOrder = true
                oldOrderId = obfuscatedAccountId
            }
            // The verify and consume steps are chained on the acknowledge result, and the order is
            // marked acknowledged before verification sees it.
            return acknowledgeOrder(order)
                .then {
                    order.isAcknowledged = true
                    mdebug("$tag -> processPurchaseList() -> acknowledgeOrder -> success ")
                    if (!AdapterUtil.isSdkCoreInit) {
                        promise.resolve(Unit)
                    } else {
                        AdapterUtil.sdkCore?.verifyOrder(order)
                            ?.then { verifyResult ->
                                mdebug(
                                    "$tag -> processPurchaseList() -> verifyOrder -> then -> result:${verifyResult.verifyStatus.name} "
                                )
                                // A verified purchase is consumed using the report flag returned
                                // by the verification. A failed verification is still consumed,
                                // but with revenue reporting off. Any other status leaves the
                                // purchase unconsumed.
                                @Suppress("KotlinConstantConditions")
                                when (verifyResult.verifyStatus) {
                                    VerifyStatus.SUCCESS -> {
                                        consumeAndReport(
                                            order,
                                            verifyResult.isReport,
                                            verifyResult.isTest
                                        )
                                    }

                                    VerifyStatus.FAILED -> {
                                        consumeAndReport(order, false, verifyResult.isTest)
                                    }

                                    else -> {
                                    }
                                }
                            }
                            ?.otherwise { error ->
                                mdebug(
                                    "$tag -> processPurchaseList() -> verifyOrder -> error -> ${error.message}"
                                )
                                promise.resolve(Unit)
                            }
                    }
                    Unit
                }
        } catch (e: Exception) {
            e.printStackTrace()
            mdebug(
                "$tag -> processPurchaseList() -> verifyOrder -> exception -> ${e.message}"
            )
            promise.resolve(Unit)
        }
        return promise
    }

    /**
     * Lists the purchases Play reports as owned for one product type. Any code other than OK
     * rejects with the debug message followed by the code in parentheses.
     */
    private fun queryPurchase(@BillingClient.ProductType productType: String):
        PromiseInterface<List<Purchase>> {
        val promise = Promise<List<Purchase>>()
        val queryProductsParamsBuilder = QueryPurchasesParams.newBuilder()
        queryProductsParamsBuilder.setProductType(productType)
        billingClient.queryPurchasesAsync(queryProductsParamsBuilder.build()) { billingResult,
            purchases ->
            mdebug("$tag -> queryPurchase($productType) -> responseCode:${billingResult.responseCode} mutableList.size:${purchases.size}")
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                promise.resolve(purchases)
            } else {
                promise.reject(
                    Throwable(
                        billingResult.debugMessage + "(${billingResult.responseCode})"
                    )
                )
            }
        }
        return promise
    }

    /**
     * Only logs and resolves at once, so promoteUserInteraction completes immediately for reasons
     * that are neither verify nor delivery failures.
     */
    private fun showLoading(p: Promise<Unit>) {
        mdebug("$tag -> showLoading() ")
        p.resolve(Unit)
    }

    /**
     * Connects the existing client and reuses an open connection. The promise settles from
     * whichever setup or disconnect callback arrives first, and the PENDING checks stop a later
     * disconnect from changing a finished result.
     */
    private fun startConnect(): Promise<Unit> {
        if (!::billingClient.isInitialized) {
            return Promise.rejectedPromise(Throwable("BillingClient is not initialized"))
        }
        if (billingClient.connectionState == BillingClient.ConnectionState.CONNECTED) {
            return Promise.resolvedPromise(Unit)
        }
        val promise = Promise<Unit>()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                if (promise.state == PromiseState.PENDING) {
                    promise.reject(Throwable("Billing Service Disconnected"))
                }
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (promise.state == PromiseState.PENDING) {
                        promise.resolve(Unit)
                    }
                } else {
                    if (promise.state == PromiseState.PENDING) {
                        promise.reject(
                            Throwable(
                                billingResult.debugMessage + "(${billingResult.responseCode})"
                            )
                        )
                    }
                }
            }
        })
        return promise
    }

    /**
     * Ends the Play connection if one is open, and leaves alone a client that was never built or
     * is already disconnected. It runs at the end of getAppProductInfo's recovery chain, after
     * which the next operation must go through init() or startConnect again.
     */
    override fun finishPurchase() {
        mdebug("$tag -> endConnection() ")
        if (!::billingClient.isInitialized) {
            return
        }
        if (billingClient.connectionState == BillingClient.ConnectionState.CONNECTED) {
            billingClient.endConnection()
        }
    }

    /**
     * Returns product info for the given ids, then runs purchase recovery after the queries. Ids
     * starting with "rss" or "subs" are queried as subscriptions, and all others as one-time
     * products.
     */
    override fun getAppProductInfo(productIdList: List<String>):
        PromiseInterface<List<ProductInfo>> {
        mdebug("$tag -> getAppProductInfo() -> productIdList: $productIdList")
        val promise = Promise<List<ProductInfo>>()
        val promiseInit = init()
        promiseInit.then {
            val subsSkuList = ImmutableList.builder<QueryProductDetailsParams.Product>()
            val inappSkuList = ImmutableList.builder<QueryProductDetailsParams.Product>()
            for (id in productIdList) {
                if (id.startsWith("rss") || id.startsWith("subs")) {
                    subsSkuList.add(
                        QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(
                            BillingClient.ProductType.SUBS
                        ).build()
                    )
                } else {
                    inappSkuList.add(
                        QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(
                            BillingClient.ProductType.INAPP
                        ).build()
                    )
                }
            }

            val productInfoList = mutableListOf<ProductInfo>()
            val queue = SequentialTaskQueue().apply {
                // The subscription query is added only when there are subscription ids. The
                // one-time query is always added, even when its list is empty.
                if (subsSkuList.build().isNotEmpty()) {
                    addAsyncTask { getProduct(subsSkuList) }.then { subsList ->
                        productInfoList.addAll(subsList)
                        Unit
                    }
                }
                addAsyncTask { getProduct(inappSkuList) }.then { inappList ->
                    productInfoList.addAll(inappList)
                    Unit
                }
            }

            // The caller's promise settles with the collected list. The chain attached with
            // eventually then queries owned one-time purchases and then subscription purchases,
            // adds them to unHandleList and processes them.
            val executePromise = queue.execute()
            executePromise.then {
                mdebug(
                    "$tag -> getAppProductInfo() -> result:$productInfoList"
                )
                if (promise.state == PromiseState.PENDING) {
                    promise.resolve(productInfoList)
                }
            }
            executePromise.otherwise { error ->
                if (promise.state == PromiseState.PENDING) {
                    promise.reject(Throwable(error.message))
                }
            }
            executePromise.eventually {
                queryPurchase(BillingClient.ProductType.INAPP)
                    .then { purchases ->
                        if (purchases.isNotEmpty()) {
                            unHandleList.addAll(purchases)
                        }
                    }
                    .eventually {
                        queryPurchase(BillingClient.ProductType.SUBS)
                            .then { purchases ->
                                if (purchases.isNotEmpty()) {
                                    unHandleList.addAll(purchases)
                                }
                            }.eventually {
                                handlerPendingPurchase()
                                    .eventually {
                                        // Clearing the list after processing keeps the same
                                        // purchases from being processed again on the next call.
                                        // finishPurchase then closes the connection that init()
                                        // opened.
                                        unHandleList.clear()
                                        finishPurchase()
                                    }
                                Unit
                            }
                        Unit
                    }
                Unit
            }
        }
        promiseInit.otherwise { error ->
            if (promise.state == PromiseState.PENDING) {
                promise.reject(Throwable(error.message))
            }
        }
        return promise
    }

    override fun onProcessEvent(event: PaymentEvent, order: PayOrder) {
        mdebug("$tag -> onProcessEvent() -> ${event.name} -> ${order.orderId}")
    }

    /**
     * Chooses the follow-up for a failed step by the reason's type. Verify failures go to
     * verifyOrder and delivery-check failures go to checkDelivery, both with this promise;
     * anything else resolves at once through showLoading.
     */
    override fun promoteUserInteraction(reason: Throwable, order: PayOrder): PromiseInterface<Unit> {
        mdebug("$tag -> promoteUserInteraction() -> ${order.orderId}")
        val promise = Promise<Unit>()
        when (reason) {
            is VerifyOrderFailReason -> {
                verifyOrder(promise)
            }

            is CheckDeliveryResultFailReason -> {
                checkDelivery(promise)
            }

            else -> {
                showLoading(promise)
            }
        }
        return promise
    }

    /**
     * Starts a purchase and returns startPurchasePromise, replacing any earlier promise; this
     * method and both listeners resolve it. After init, it checks the owned purchases of the
     * order's type. If one already holds this product, it is reported as an old order without
     * opening the dialog; otherwise, or when the query fails, getProductInfoByProductId launches
     * the billing flow.
     */
    override fun startPurchase(order: PayOrder): PromiseInterface<PayOrder> {
        startPurchasePromise = Promise()
        startPurchasePayOrder = order
        mdebug("GoogleBilling -> startPurchase() -> ${order.productId} - ${order.orderId}")
        val promise = init()
        promise.then {
            queryPurchase(
                if (startPurchasePayOrder.isSubs) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP
            ).then { purchases ->
                val productPurchase =
                    purchases.filter { it.products.contains(startPurchasePayOrder.productId) }
                if (productPurchase.isNullOrEmpty()) {
                    getProductInfoByProductId()
                } else {
                    val purchase = productPurchase[0]
                    // Shows the already-paid notice. The owned purchase's details then replace the
                    // order's purchase fields, so the caller can finish it as an old order.
                    ToastUtil.showL(R.string.order_notice_paid)
                    startPurchasePayOrder.apply {
                        // The old order id is the account id, the bare order id the flow was
                        // launched with, as in recovery.
                        oldOrderId = purchase.accountIdentifiers?.obfuscatedAccountId ?: ""
                        isOldOrder = true
                        purchaseId = purchase.orderId ?: ""
                        purchaseToken = purchase.purchaseToken
                        signature = purchase.signature
                        purchaseTime = purchase.purchaseTime.toString()
                        isAcknowledged = purchase.isAcknowledged
                        purchaseStatus =
                            when (purchase.purchaseState) {
                                Purchase.PurchaseState.PURCHASED -> {
                                    PurchaseStatus.PURCHASED
                                }

                                Purchase.PurchaseState.PENDING -> {
                                    PurchaseStatus.PENDING
                                }

                                Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                                    PurchaseStatus.FAILED
                                }

                                else -> {
                                    PurchaseStatus.CANCELLED
                                }
                            }
                        originalJson = purchase.originalJson
                    }
                    mdebug(
                        tag + " -> queryPurchase() -> ${startPurchasePayOrder.orderId} -> oldOrderId:${startPurchasePayOrder.oldOrderId}" +
                            " -> IsAcknowledged : ${startPurchasePayOrder.isAcknowledged}-- chanToken----${startPurchasePayOrder.purchaseToken}"
                    )

                    if (startPurchasePromise.state == PromiseState.PENDING) {
                        startPurchasePromise.resolve(startPurchasePayOrder)
                    }
                }
            }
                .otherwise { getProductInfoByProductId() }
        }
        // An init failure resolves the promise, rather than rejecting it, with a FAILED order that
        // carries the error message, so callers see an ordinary failed purchase.
        promise.otherwise { error ->
            mdebug(
                "GoogleBilling -> startPurchase() -> init fail -> Error:" + error.message
            )
            if (startPurchasePromise.state == PromiseState.PENDING) {
                startPurchasePromise.apply {
                    order.purchaseStatus = PurchaseStatus.FAILED
                    order.message = error.message ?: ""
                    resolve(order)
                }
            }
        }
        return startPurchasePromise
    }

    override fun promptToast(type: PaymentProcessToastType, order: PayOrder) {
    }

    /**
     * Acknowledges the order's purchase token on the current client, without calling startConnect
     * first. An OK result resolves; any other code rejects with the debug message and the code.
     */
    override fun acknowledgeOrder(order: PayOrder): PromiseInterface<Unit> {
        mdebug(
            "$tag -> acknowledgeOrder() -> orderId:${order.orderId} -> token:${order.purchaseToken}"
        )
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(order.purchaseToken)
                .build()
        val promise = Promise<Unit>()
        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
            mdebug(
                "$tag -> acknowledgeOrder() -> responseCode:${billingResult.responseCode} -> debugMessage:${billingResult.debugMessage}"
            )
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                promise.resolve(Unit)
            } else {
                promise.reject(
                    Throwable(
                        billingResult.debugMessage + "(${billingResult.responseCode})"
                    )
                )
            }
        }
        return promise
    }

    /**
     * Consumes a one-time purchase by its token. Subscriptions are never consumed and resolve at
     * once. It connects first through startConnect, and a connection failure rejects with that
     * error.
     */
    override fun consumeOrder(order: PayOrder): PromiseInterface<Unit> {
        mdebug("$tag -> consumeOrder() -> ${order.orderId}")
        if (order.isSubs) {
            return Promise.resolvedPromise(Unit)
        }

        val promise = Promise<Unit>()
        val consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(order.purchaseToken)
                .build()
        startConnect()
            .then {
                billingClient.consumeAsync(consumeParams) { billingResult, _ ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        promise.resolve(Unit)
                    } else {
                        mdebug(
                            "$tag -> consumeOrder() -> ${billingResult.responseCode} -> ${billingResult.debugMessage}"
                        )
                        promise.reject(
                            Throwable(
                                billingResult.debugMessage + "(${billingResult.responseCode})"
                            )
                        )
                    }
                }
            }
            .otherwise { error ->
                promise.reject(error)
            }
        return promise
    }
}
