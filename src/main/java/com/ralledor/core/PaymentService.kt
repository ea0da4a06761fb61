/*
 * Runs an in-app purchase from pre-checks to a final PurchaseResult. purchase checks the player
 * and remote config, asks the payment handler to fill product info, creates a server order, runs
 * the store purchase, then acknowledges, verifies on the server, consumes the purchase and,
 * depending on purchaseEvent, polls delivery status. Every step is chained on promises and settles
 * the one promise that purchase returns. The steps share one mutable PurchaseResult, the finish
 * event and a delivery retry counter, all of which purchase resets. Each milestone and failure is
 * logged as a tracking event through showPaymentEvent.
 */
package com.ralledor.core

import com.ralledor.core.entities.AdOptionalParams
import com.ralledor.core.logging.mdebug
import com.ralledor.core.logging.merror
import com.ralledor.core.network.HttpMethod
import com.ralledor.core.network.RestfulHttpEngine
import com.ralledor.core.payment.PaymentHandlerInterface
import com.ralledor.core.payment.entities.DeliveryStatus
import com.ralledor.core.payment.entities.OrderPayLoad
import com.ralledor.core.payment.entities.OrderVerifyResult
import com.ralledor.core.payment.entities.OwnerType
import com.ralledor.core.payment.entities.PayOrder
import com.ralledor.core.payment.entities.PaymentProcessToastType
import com.ralledor.core.payment.entities.PlaceOrderResult
import com.ralledor.core.payment.entities.PurchaseEvent
import com.ralledor.core.payment.entities.PurchaseResult
import com.ralledor.core.payment.entities.PurchaseStatus
import com.ralledor.core.payment.entities.VerifyStatus
import com.ralledor.core.payment.reasons.CheckDeliveryResultFailReason
import com.ralledor.core.payment.reasons.InvalidPayTypeError
import com.ralledor.core.payment.reasons.VerifyOrderFailReason
import com.ralledor.core.reasons.InvalidResponseReason
import com.ralledor.core.payment.reasons.PaymentBaseReason
import com.ralledor.core.utils.PlaceHolderUtil
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.core.utils.otherwise
import com.ralledor.core.utils.then
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.jvm.internal.Ref

/**
 * Keeps per-purchase state in fields rather than passing it along the chain, so every step reads
 * and writes the state that the last purchase call reset.
 */
internal class PaymentService(
    httpEngine: RestfulHttpEngine,
    private val paymentHandler: PaymentHandlerInterface
) : BaseApiClient(httpEngine) {

    /**
     * One PurchaseResult instance is mutated across steps and is the value every branch resolves
     * with, so callers receive the same object each time.
     */
    private val purchaseResult = PurchaseResult("");
    /**
     * Chooses the finish point: PURCHASED resolves right after verification and consumption, while
     * any other value keeps polling the server for delivery status.
     */
    private var purchaseEvent = PurchaseEvent.DELIVERED;
    /**
     * Counts delivery status attempts for the current purchase; it is reset only in purchase,
     * raised in handleVerifyStatus and pollDeliveryStatus, and lowered by one when the user asks
     * to keep checking.
     */
    private var retryCount: Int = 0;
    /**
     * Once retryCount reaches this limit, polling stops and the user is prompted instead.
     */
    private val maxRetries: Int = 4;

    /**
     * Entry point for a purchase; the returned promise is settled by whichever later step finishes
     * or fails, including pending, cancelled or failed store results, which resolve rather than
     * reject.
     */
    fun purchase(productId: String, extensionParam: String, finishEvent: PurchaseEvent): PromiseInterface<PurchaseResult> {
        SdkGlobals.trackingKit.logEvent("sdkCheckout", emptyMap(), 31)
        // Resetting the shared fields here is what keeps the state of an earlier purchase out of
        // this one.
        this.purchaseEvent = finishEvent
        this.retryCount = 0

        this.purchaseResult.orderId = ""
        this.purchaseResult.purchaseId = ""
        this.purchaseResult.productId = productId
        this.purchaseResult.purchaseStatus = PurchaseStatus.PENDING
        this.purchaseResult.deliveryStatus = DeliveryStatus.PENDING

        // The reference box lets the callbacks swap in the order returned by fillProductInfo, so a
        // later failure event reports the filled order; if filling fails, the event still sees the
        // unfilled one.
        val payOrder = Ref.ObjectRef<PayOrder>()
        payOrder.element = PayOrder(productId)
        // The owner type comes from the stored "sCode" setting, and verifyOrder later uses it to
        // choose the verification endpoint.
        payOrder.element.ownerType = OwnerType.getEnumByValue(SdkGlobals.deviceStore.readSetting("sCode"))

        return Promise<PurchaseResult>().also { resultPromise ->
            preProductCheck(productId, extensionParam, payOrder.element.productType).then { _:Any, _:Any ->
                paymentHandler.fillProductInfo(payOrder.element).then { _:Any, order: PayOrder ->
                    payOrder.element = order;
                    // placeOrder hands back the same resultPromise, so finishPurchase runs once
                    // the whole purchase settles, whether it succeeded or failed.
                    placeOrder(order, extensionParam, resultPromise).eventually {
                        paymentHandler.finishPurchase()
                    };
                }.otherwise { _:Any, err: Throwable ->
                    resultPromise.reject(err)
                    // The result promise is rejected before the tracking event is sent.
                    showPaymentEvent("sdkPaymentResult", payOrder.element, err, "fillProductFailed")
                }
            }.otherwise { _:Any, verifyErr:Throwable ->
                resultPromise.reject(verifyErr)
                showPaymentEvent("sdkPaymentResult", payOrder.element, verifyErr, "preCheckFailed")
            }
        }
    }

    /**
     * Does not create a promise of its own: it settles the purchasePromise it is given and returns
     * that same object, which lets purchase attach finishPurchase to it.
     */
    fun placeOrder(order: PayOrder, gameExtent: String, purchasePromise: PromiseInterface<PurchaseResult>): PromiseInterface<PurchaseResult> {

        purchaseResult.productId = order.productId

        showPaymentEvent("sdkPlaceOrder", order, null, "start")
        // A response whose orderId is blank counts as a failed order; in both failure paths the
        // promise is rejected only after the handler's user prompt settles, whatever its outcome.
        requestOrderCreation(order, gameExtent).then { _, result ->

            if (result.orderId.isBlank()) {
                val placeOrderError = Throwable("Invalid order id")
                showPaymentEvent("sdkPlaceOrder", order, placeOrderError, "failed")
                showPaymentEvent("sdkPaymentResult", order, placeOrderError, "placeOrderFailed")
                paymentHandler.promoteUserInteraction(placeOrderError, order).eventually { purchasePromise.reject(placeOrderError) }
            } else {
                // The server order id and external URL are stored on the order, because later
                // verification, delivery queries and events read them from there.
                order.orderId = result.orderId
                order.inAppExternalUrl = result.externalUrl

                showPaymentEvent("sdkPlaceOrder", order, null, "succeed")
                mdebug("[Purchase:startPlaceOrder] Get payment platform order:${order.orderId}")

                // This payload is sent as payLoad.toString() in the Google notification request
                // during verification.
                order.payLoad = OrderPayLoad(SdkGlobals.getPlayerId(), SdkGlobals.getRoleId())
                order.payLoad!!.serverId = SdkGlobals.getServerId()
                //update the order id
                purchaseResult.orderId = order.orderId

                // Starts the store purchase only after the server order exists, so the store step
                // always has an order id.
                runPurchase(order, purchasePromise)
            }

        }.otherwise { _, placeOrderError: Throwable ->
            merror(placeOrderError.message ?: placeOrderError.toString())

            showPaymentEvent("sdkPlaceOrder", order, placeOrderError, "failed")
            showPaymentEvent("sdkPaymentResult", order, placeOrderError, "placeOrderFailed")
            paymentHandler.promoteUserInteraction(placeOrderError, order).eventually { purchasePromise.reject(placeOrderError) }
        }

        return purchasePromise
    }

    /**
     * Builds the order creation request; ext carries a JSON object holding the package name and
     * the caller's extension string.
     */
    private fun requestOrderCreation(order: PayOrder, gameExtent: String): PromiseInterface<PlaceOrderResult> {
        val payExt = AdOptionalParams()
        payExt.packageName = SdkGlobals.buildClientInfo().packageName
        payExt.gameExt = gameExtent
        val ext = Json.encodeToString(AdOptionalParams.serializer(), payExt)

        // Both amount and realAmount are the product amount; isTest is "1" only in developer mode;
        // userRoleLevel becomes the literal text "null" when there is no role or level.
        return performRequest("/payment/order", mapOf(
            Pair("productId", order.productId),
            Pair("productType", order.productType),
            Pair("amount", order.productAmount.toString()),
            Pair("realAmount", order.productAmount.toString()),
            Pair("currency", order.productCurrency),
            Pair("country", ""),
            Pair("gameCoins", "0"),
            Pair("description", ""),
            Pair("isTest", (if (SdkGlobals.isDeveloperMode()) "1" else "0")),

            Pair("playerId", SdkGlobals.getPlayerId()),
            Pair("serverId", SdkGlobals.gameRole?.serverId ?: ""),
            Pair("userRoleName", SdkGlobals.gameRole?.roleName ?: ""),
            Pair("userRoleId", SdkGlobals.gameRole?.roleId ?: ""),
            Pair("userRoleLevel", SdkGlobals.gameRole?.level?.toString() ?: "null"),

            Pair("cCode", SdkGlobals.deviceStore.readSetting("sCode")),
            Pair("ext", ext)
            )).then { _, response ->
                val jsonObject = response.jsonObject
                // Throws InvalidResponseReason instead of building a result when the response has
                // no "result" key.
                if (!jsonObject.contains("result")) {
                    throw InvalidResponseReason()
                }
                // If "result" is present but holds no object, the empty PlaceOrderResult is used,
                // and placeOrder then treats its blank orderId as a failure.
                response.jsonObject["result"]?.jsonObject?.let { obj ->
                    PlaceOrderResult(obj)
                } ?: PlaceOrderResult()
        }
    }

    /**
     * The order is persisted under its persistentKey while the store purchase runs, and the record
     * is removed once the startPurchase chain settles, on success or failure.
     */
    private fun runPurchase(order: PayOrder, resultPromise: PromiseInterface<PurchaseResult>) {
        savePaymentOrder(order)

        // Follows the status of the order returned by the store; the original order is passed
        // along as well for its message and for events.
        paymentHandler.startPurchase(order).then { _:Any, promiseOrder: PayOrder ->
            purchaseStateChanged(resultPromise, order,promiseOrder);
        }.otherwise { _:Any, error: Throwable ->
            mdebug("[Purchase:paymentHandler?.startPurchase] -> fail -> ${error.message}")
            showPaymentEvent("sdkPaymentResult", order, error, "storePurchaseFailed")
            resultPromise.reject(error)
        }.eventually {
            removeOrderFromStorage(order)
        }
    }

    /**
     * Branches on the store's status: failure and cancel resolve at once with delivery FAILED, a
     * completed purchase goes on to acknowledgement and verification, and a pending purchase
     * resolves with both statuses PENDING.
     */
    private fun purchaseStateChanged(resultPromise: PromiseInterface<PurchaseResult>, orderSource: PayOrder, order: PayOrder) {
        when (order.purchaseStatus) {
            PurchaseStatus.FAILED, PurchaseStatus.CANCELLED -> {
                // The error detail comes from orderSource, the order sent to the store, not from
                // the returned order.
                mdebug("[Purchase:purchaseFinished] User cancelled or failed purchase. Error detail:${orderSource.message}")
                purchaseResult.purchaseStatus = order.purchaseStatus
                purchaseResult.deliveryStatus = DeliveryStatus.FAILED
                resultPromise.resolve(purchaseResult)
                showPaymentEvent("sdkPaymentResult", orderSource, Throwable(orderSource.message), "purchaseCanceled")
            }
            PurchaseStatus.PURCHASED -> {
                mdebug("[Purchase:chanPurchaseSuccess] order is purchased")
                // Orders the store already reports as acknowledged skip the acknowledge call.
                if (order.isAcknowledged) {
                    verifyPurchasedOrder(order, resultPromise)
                } else {
                    paymentHandler.acknowledgeOrder(order).then { _: Any, _: Any ->
                        verifyPurchasedOrder(order, resultPromise)
                    }.otherwise { _: Any, error: Throwable ->
                        showPaymentEvent("sdkPaymentResult", orderSource, error, "acknowledgeFailed")
                        // Verification still runs after an acknowledge failure; the failure is
                        // only logged as an event.
                        verifyPurchasedOrder(order, resultPromise)
                    }
                }
            }
            PurchaseStatus.PENDING -> {
                mdebug("[Purchase:purchasePending] order is pending id=${order.orderId}")
                purchaseResult.purchaseStatus = PurchaseStatus.PENDING
                purchaseResult.deliveryStatus = DeliveryStatus.PENDING
                resultPromise.resolve(purchaseResult)
            }
            else -> {

            }
        }
    }

    /**
     * Sends the order for server verification; on a transport or response error the order is saved
     * again and the flow falls back to the retry path used for COULD_RETRY.
     */
    private fun verifyPurchasedOrder(order: PayOrder, resultPromise: PromiseInterface<PurchaseResult>) {
        verifyOrder(order).then { _: Any, orderVerifyResult: OrderVerifyResult ->
            handleVerifyStatus(orderVerifyResult, order, resultPromise)
        }.otherwise { _: Any, verifyError: Throwable ->
            merror(verifyError.message.toString())
            showPaymentEvent("sdkPaymentResult", order, verifyError, "verifyOrderServerFailed")
            savePaymentOrder(order)
            handleVerifyRetry(order, resultPromise)
        }
    }

    private fun handleVerifyStatus(verifyResult: OrderVerifyResult, order: PayOrder, resultPromise: PromiseInterface<PurchaseResult>) {

        // SUCCESS and FAILED both consume the purchase; COULD_RETRY leaves it unconsumed and goes
        // to the retry path.
        when (verifyResult.verifyStatus) {
            VerifyStatus.SUCCESS -> {
                // These flags are copied before consuming because consumeOrderInternal passes them
                // to logRevenue.
                order.isReportRevenue = verifyResult.isReport
                order.isTest = verifyResult.isTest
                showPaymentEvent("sdkPaymentResult", order, null, "verifyOrderSuccess")
                // continues whatever the consume result is
                startConsumeOrder(order, Promise<Any>()) {
                    // Old orders report their old order id, so the caller sees the id the purchase
                    // was first placed under.
                    purchaseResult.orderId = if (order.isOldOrder) order.oldOrderId else order.orderId
                    purchaseResult.purchaseId = order.purchaseId
                    purchaseResult.purchaseStatus = PurchaseStatus.PURCHASED
                    if (purchaseEvent == PurchaseEvent.PURCHASED) {
                        resultPromise.resolve(purchaseResult)
                    } else {
                        // Example: with retryCount 0 this becomes 1 and polling starts; PENDING
                        // answers then sleep 3 s and 6 s before the second and third queries, and
                        // after a third PENDING the 9 s sleep raises the count to 4, which
                        // triggers the prompt.
                        retryCount++
                        if (retryCount >= maxRetries) {
                            promptDeliveryCheckFailed(order, resultPromise)
                        } else {
                            pollDeliveryStatus(order, resultPromise)
                        }
                    }
                }
            }
            VerifyStatus.COULD_RETRY -> {
                handleVerifyRetry(order, resultPromise)
            }
            VerifyStatus.FAILED -> {
                showPaymentEvent("sdkPaymentResult", order, null, "verifyOrderFailed")
                // A failed verification still consumes the store purchase, then resolves with
                // purchase status FAILED and an empty purchase id; delivery status stays as reset
                // by purchase.
                startConsumeOrder(order, Promise<Any>()) {
                    purchaseResult.orderId = if (order.isOldOrder) order.oldOrderId else order.orderId
                    purchaseResult.purchaseId = ""
                    purchaseResult.purchaseStatus = PurchaseStatus.FAILED
                    resultPromise.resolve(purchaseResult)
                }
            }
        }
    }

    /**
     * Handles a verification that could not finish; the ids are set first so every outcome below
     * resolves with them.
     */
    private fun handleVerifyRetry(order: PayOrder, resultPromise: PromiseInterface<PurchaseResult>) {
        purchaseResult.orderId = if (order.isOldOrder)  order.oldOrderId else order.orderId
        purchaseResult.purchaseId = order.purchaseId
        if (order.isOldOrder) {
            // The toast type starts as VERIFY_FAILED, so this when always turns it into
            // VERIFY_FAILED_OLD.
            var toastType = PaymentProcessToastType.VERIFY_FAILED
            when (toastType) {
                PaymentProcessToastType.PURCHASED_STATUS_PENDING -> {
                    toastType = PaymentProcessToastType.PURCHASED_STATUS_PENDING_OLD
                }
                PaymentProcessToastType.ACKNOWLEDGED_FAILED -> {
                    toastType = PaymentProcessToastType.ACKNOWLEDGED_FAILED_OLD
                }
                PaymentProcessToastType.VERIFY_FAILED -> {
                    toastType = PaymentProcessToastType.VERIFY_FAILED_OLD
                }
                else -> {
                }
            }
            paymentHandler.promptToast(toastType, order)

            // An old order that cannot be verified resolves as CANCELLED with delivery PENDING,
            // without asking the user to retry.
            purchaseResult.purchaseStatus = PurchaseStatus.CANCELLED
            purchaseResult.deliveryStatus = DeliveryStatus.PENDING
            resultPromise.resolve(purchaseResult)
        } else {
            val verifyError = VerifyOrderFailReason()
            // If the user accepts the prompt, verification runs again, and it can come back here;
            // the loop goes on as long as the user keeps accepting.
            paymentHandler.promoteUserInteraction(verifyError, order).then { _:Any, _:Any ->
                verifyPurchasedOrder(order, resultPromise)
            }.otherwise { _:Any, _:Any ->
                var toastType = PaymentProcessToastType.VERIFY_FAILED
                if (order.isOldOrder) {
                    when (toastType) {
                        PaymentProcessToastType.PURCHASED_STATUS_PENDING -> {
                            toastType = PaymentProcessToastType.PURCHASED_STATUS_PENDING_OLD
                        }
                        PaymentProcessToastType.ACKNOWLEDGED_FAILED -> {
                            toastType = PaymentProcessToastType.ACKNOWLEDGED_FAILED_OLD
                        }
                        PaymentProcessToastType.VERIFY_FAILED -> {
                            toastType = PaymentProcessToastType.VERIFY_FAILED_OLD
                        }
                        else -> {
                        }
                    }
                }
                // When the user declines, the purchase resolves as CANCELLED with delivery
                // PENDING; the order is not consumed on this path.
                paymentHandler.promptToast(toastType, order)
                showPaymentEvent("sdkPaymentResult", order, null, "verifyOrderServerFailedAndUserCancel")
                purchaseResult.purchaseStatus = PurchaseStatus.CANCELLED
                purchaseResult.deliveryStatus = DeliveryStatus.PENDING
                resultPromise.resolve(purchaseResult)
            }
        }
    }

    /**
     * Called when retryCount reaches maxRetries; asks the user whether to keep checking delivery.
     */
    private fun promptDeliveryCheckFailed(order: PayOrder, purchasePromise: PromiseInterface<PurchaseResult>) {
        val reason = CheckDeliveryResultFailReason()
        // Accepting lowers retryCount from 4 to 3, which is below the limit, so exactly one more
        // query runs before a PENDING answer brings the prompt back; declining resolves with the
        // current result, whose delivery status is still PENDING.
        paymentHandler.promoteUserInteraction(reason, order).then { _:Any, _:Any ->
            // allows one more delivery query
            retryCount--
            if (retryCount >= maxRetries) {
                promptDeliveryCheckFailed(order, purchasePromise)
            } else {
                pollDeliveryStatus(order, purchasePromise)
            }
        }.otherwise { _:Any, _:Any ->
            purchasePromise.resolve(purchaseResult)
        }
    }

    /**
     * Queries delivery status once and acts on the answer: SUCCESS and FAILED resolve with that
     * delivery status, while PENDING or a request error waits and tries again.
     */
    private fun pollDeliveryStatus(order: PayOrder, purchasePromise: PromiseInterface<PurchaseResult>) {
        queryDeliveryStatus(order).then { _:Any, orderResult: PayOrder ->
            mdebug("[Purchase:doCheckDeliveryStatus] order id=${order.orderId}  originalOrderId=${order.oldOrderId} status=${orderResult.deliveryStatus}")
            when (orderResult.deliveryStatus) {
                DeliveryStatus.SUCCESS -> {
                    purchaseResult.deliveryStatus = DeliveryStatus.SUCCESS
                    purchasePromise.resolve(purchaseResult)
                }
                DeliveryStatus.PENDING -> {
                    // Thread.sleep blocks whichever thread runs this callback for retryCount times
                    // three seconds before the next query.
                    Thread.sleep(retryCount * 3000L);
                    retryCount++
                    if (retryCount >= maxRetries) {
                        promptDeliveryCheckFailed(order, purchasePromise)
                    } else {
                        pollDeliveryStatus(order, purchasePromise)
                    }
                }
                DeliveryStatus.FAILED -> {
                    merror("[Purchase:doCheckDeliveryStatus] getOrderDeliveryStatus failed:${orderResult.message}")
                    purchaseResult.deliveryStatus = DeliveryStatus.FAILED
                    purchasePromise.resolve(purchaseResult)
                }
            }
        }.otherwise { _:Any, error: Throwable ->
            merror("[Purchase:doCheckDeliveryStatus] getOrderDeliveryStatus exception:${error.message}")
            // A failed query is retried with the same growing delay and counter as a PENDING
            // answer.
            Thread.sleep(retryCount * 3000L);
            retryCount++
            if (retryCount >= maxRetries) {
                promptDeliveryCheckFailed(order, purchasePromise)
            } else {
                pollDeliveryStatus(order, purchasePromise)
            }
        }
    }

    /**
     * For old orders the query uses the old order id, and purchaseId is sent as cOrderId.
     */
    fun queryDeliveryStatus(order: PayOrder): PromiseInterface<PayOrder> {
        val cOrderId = if (order.isOldOrder) order.oldOrderId else order.orderId
        return performRequest("/payment/order-status?orderId=$cOrderId&cOrderId=${order.purchaseId}", method = HttpMethod.GET).then { _, response ->
            if (!response.jsonObject.contains("result")) {
                // A response without "result" throws here instead of updating the order.
                throw Throwable("[getOrderDeliveryStatus] Invalid response:$response")
            }
            val orderResult = response.jsonObject["result"]
            // sendStatus is read only when result exists and holds that key; otherwise an empty
            // string is mapped to a DeliveryStatus.
            val sendStatus = if (orderResult != null && orderResult.jsonObject.contains("sendStatus")) {
                JsonHelper.getJsonField(orderResult, "sendStatus").jsonPrimitive.content
            } else null
            order.deliveryStatus = DeliveryStatus.getEnumByValue(sendStatus ?: "")
            order.message = if (response.jsonObject.contains("message")) {
                JsonHelper.getJsonField(response, "message").jsonPrimitive.content
            } else ""
            // Updates and returns the same order object that was passed in, not a copy.
            order
        }
    }

    /**
     * Chooses the verification request by owner type: GOOGLE and FLEXION share one endpoint with
     * the type name in its path, IOS has its own, and any other type is rejected with
     * InvalidPayTypeError.
     */
    fun verifyOrder(order: PayOrder): PromiseInterface<OrderVerifyResult> {
        return when (order.ownerType) {
            OwnerType.IOS -> {
                sendIosNotification(order)
            }
            OwnerType.GOOGLE, OwnerType.FLEXION -> {
                sendGoogleNotification(order)
            }
            else -> {
                mdebug("[PaymentService] -> [Purchase:verifyOrder] verifyOrder invalid type:${order.ownerType}")
                return Promise.rejectedPromise(InvalidPayTypeError("invalid type:${order.ownerType}"))
            }
        }
    }

    /**
     * One consume attempt; the IntRef is shared between attempts, so a first failure retries once
     * and a second failure rejects, which means at most two calls to consumeOrder.
     */
    private fun consumeOrderInternal(order: PayOrder, resultPromise: Promise<Any>, retryNumber: Ref.IntRef) {
        // Revenue is logged only after a successful consume and never for subscriptions, using the
        // flags set by verification.
        paymentHandler.consumeOrder(order).then { _:Any, _:Any ->
            if (!order.isSubs) {
                SdkGlobals.trackingKit.logRevenue(order.productAmount, order.productCurrency, if (order.isOldOrder) order.oldOrderId else order.orderId, order.productId, order.isReportRevenue, order.isTest)
            }
            resultPromise.resolve(Unit)
        }.otherwise { _:Any, consumeError: Throwable ->
            if (retryNumber.element >= 1) {
                showPaymentEvent("sdkPaymentResult", order, consumeError, "consumeOrderFailed")
                mdebug("[Purchase:startConsumeOrder] consume failed. orderId=${order.orderId} purchaseId=${order.purchaseId} error=${consumeError.message}")
                resultPromise.reject(consumeError)
            } else {
                retryNumber.element++;
                consumeOrderInternal(order, resultPromise, retryNumber)
            }
        }
    }

    /**
     * The callback hangs on the consume promise, so it runs once consumption resolves or rejects.
     */
    private fun startConsumeOrder(order: PayOrder, resultPromise: Promise<Any>, callback: () -> Unit) {
        val retryNumber = Ref.IntRef()
        retryNumber.element = 0
        consumeOrderInternal(order, resultPromise, retryNumber)
        resultPromise.eventually { callback() }
    }

    /**
     * Wraps the request in a new promise that resolves only when the response carries a "code"
     * key; any other response rejects with InvalidResponseReason.
     */
    private fun sendGoogleNotification(order: PayOrder): Promise<OrderVerifyResult> {
        val promise = Promise<OrderVerifyResult>()
        val orderId = if (order.isOldOrder) order.oldOrderId else order.orderId
        // The store data needed for verification comes from the order: original JSON, purchase
        // token and signature.
        performRequest("/payment/notification/${order.ownerType.typeName}", mapOf(
            Pair("orderId", orderId),
            Pair("productId", order.productId),
            Pair("payLoad", order.payLoad.toString()),
            Pair("purchaseJson", order.originalJson),
            Pair("purchaseToken",   order.purchaseToken),
            Pair("purchaseSignature", order.signature),
            Pair("isOldOrder", order.isOldOrder.toString())
        )).then { _:Any, response ->
            if (response.jsonObject.contains("code")) {
                promise.resolve(OrderVerifyResult(response))
            } else {
                promise.reject(InvalidResponseReason())
            }
        }.otherwise { _:Any, apiError: Throwable ->
            promise.reject(apiError)
        }
        return promise
    }

    /**
     * The iOS request always sends order.orderId even for old orders, uses purchaseId as
     * transactionId and the purchase token as receipt; its response is checked for "code" in the
     * same way as Google's.
     */
    private fun sendIosNotification(order: PayOrder): Promise<OrderVerifyResult> {
        val promise = Promise<OrderVerifyResult>()
        performRequest("/payment/notification/ios", mapOf(
            Pair("orderId", order.orderId),
            Pair("gameCode", SdkGlobals.buildClientInfo().gameCode),
            Pair("uid", SdkGlobals.getPlayerId()),
            Pair("sid", SdkGlobals.getServerId()),
            Pair("roleId", SdkGlobals.getRoleId()),
            Pair("productId", order.productId),
            Pair("transactionId", order.purchaseId),
            Pair("isOldOrder", order.isOldOrder.toString()),
            Pair("localPrice", ""),
            Pair("localCurrency", ""),
            Pair("localCountrycode", ""),
            Pair("receipt", order.purchaseToken),
            Pair("bundleId", SdkGlobals.buildClientInfo().packageName),
            Pair("mobileCode", SdkGlobals.buildClientInfo().deviceId),
            Pair("ext", ""),
            Pair("stype", ""),
            Pair("ip", "")
        )).then { _:Any, response ->
            if (response.jsonObject.contains("code")) {
                promise.resolve(OrderVerifyResult(response))
            } else {
               promise.reject(InvalidResponseReason())
            }
        }.otherwise { _:Any, apiError: Throwable ->
            promise.reject(apiError)
        }
        return promise
    }

    /**
     * Old orders are never saved here; when the engine or its storage is null, nothing is written.
     */
    private fun savePaymentOrder(order: PayOrder) {
        if (order.isOldOrder)
            return
        val storage = SdkGlobals.engine?.paymentOrderStorage;
        val persistentKey = order.persistentKey;
        // The stored value is whatever the order's toString produces, keyed by persistentKey.
        val json = order.toString();
        storage?.set(persistentKey, json);
        mdebug("[Purchase:payment-save] order-id=${order.orderId}");
    }

    /**
     * Unlike the save, removal does not skip old orders.
     */
    private fun removeOrderFromStorage(order: PayOrder) {
        val storage = SdkGlobals.engine?.paymentOrderStorage;
        val persistentKey = order.persistentKey
        storage?.remove(persistentKey)
    }

    /**
     * Gate run before any server call: player id, role id and server id must be non-empty, checked
     * in that order, and the remote config, when present, decides the rest.
     */
    private fun preProductCheck(productId: String, extensionParam: String, productType: String) : PromiseInterface<Unit> {
        val roleId = SdkGlobals.getRoleId()
        val gameCode = SdkGlobals.getPlayerId()
        val serverId = SdkGlobals.getServerId()
        if (gameCode.isEmpty()) {
            return rejectWithReason(Throwable("Purchase failed for current player is empty"));
        } else if (roleId.isEmpty()) {
            return rejectWithReason(Throwable("Purchase failed for current role is empty"));
        } else if (serverId.isEmpty()) {
            return rejectWithReason(Throwable("Purchase failed for current server id is empty"));
        } else {
            // With no remote config loaded, the purchase is allowed.
            val gameConfig = SdkGlobals.remoteGameConfig
            if (gameConfig != null) {
                if (!gameConfig.chargeAllowed) {
                    return rejectWithReason(Throwable("Function not open"));
                } else  {
                    mdebug("PaymentService: prePurchaseVerification -> check tp ${gameConfig.tpAllowed}")
                    // When tpAllowed is set, the purchase is always rejected, after showing a tip
                    // when one is configured.
                    if (gameConfig.tpAllowed) {
                        val holder = SdkGlobals.storageHelper
                        // The stored flag decides the text: with no record yet the guide text is
                        // shown, and once a tip has been shown the content text is used instead.
                        val showTpRecord = holder.readValue("current_device_is_show_tp").isNotEmpty()
                        val tipContent = PlaceHolderUtil.replacePlaceholders(if (showTpRecord) gameConfig.tpContent else gameConfig.tpGuide, extensionParam, productId, productType);
                        val browserType = if (showTpRecord) gameConfig.tpContentShowType else gameConfig.tpGuideShowType;
                        mdebug("PaymentService: prePurchaseVerification -> show tp $showTpRecord -> $tipContent")
                        if (tipContent.isNotBlank()) {
                            SdkGlobals.engine?.promptTp(tipContent, browserType)
                            // The flag is written only when a non-blank tip was actually shown.
                            holder.writeValue("current_device_is_show_tp", "1");
                        }
                        return rejectWithReason(Throwable("This feature is not supported"))
                    }
                    else
                    {
                        return Promise.resolvedPromise(Unit);
                    }
                }
            } else {
                return Promise.resolvedPromise(Unit);
            }
        }
    }

    /**
     * Returns an already rejected promise, so the chain in purchase runs its otherwise handler.
     */
    private fun rejectWithReason(error: Throwable): PromiseInterface<Unit>
    {
        return Promise.rejectedPromise(error)
    }

    companion object {
        /**
         * Builds the tracking parameters for a payment event from the order and the current
         * player.
         */
        private fun showPaymentEvent(event: String, order: PayOrder, e: Throwable?, type: String?) {
            val paramsMap = mutableMapOf<String, Any>(
                "sCode" to order.ownerType.typeName,
                "product_id" to order.productId,
                "amount" to order.productAmount,
                "currency" to order.productCurrency,
                "purchase_status" to order.purchaseStatus.status,
                "delivery_status" to order.deliveryStatus.value,
                "player_id" to SdkGlobals.getPlayerId(),
                "is_report" to order.isReportRevenue,
                "is_test" to order.isTest,
            )
            // order_id is added only when the order has one, and original_order_id only for old
            // orders.
            if (order.orderId.isNotEmpty()) {
                paramsMap["order_id"] = order.orderId
            }
            if (order.isOldOrder) {
                paramsMap["original_order_id"] = order.oldOrderId
            }
            if (type != null) {
                paramsMap["type"] = type
            }
            if (e != null) {
                // Errors that are PaymentBaseReason report their numeric code; other errors report
                // their message, or an empty string when there is none.
                paramsMap["reason"] = if (e is PaymentBaseReason) e.code.toString() else (e.message ?: "")
            }
            SdkGlobals.trackingKit.logEvent(event, paramsMap, 3)
        }
    }
}
