/*
 * Runs a Google Play Billing external-program purchase as a chain of promises. openExternalBilling
 * stores the program, the link type and the base URL. It then calls init, which builds a
 * BillingClient on the current activity and connects, and next checks program availability. After
 * that it requests reporting details to obtain an external transaction token, and finally launches
 * an external link carrying that token. Each step hands its outcome to the caller's promise
 * through takeDelegation, so the caller gets a single PurchaseResult holding the token, or the
 * first rejection. The fields set by openExternalBilling are shared by every later step, so it
 * must run first, and finishPurchase ends the connection afterwards.
 */
package com.ralledor.sdk.google

import android.net.Uri

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingProgramReportingDetails
import com.android.billingclient.api.BillingProgramReportingDetailsListener
import com.android.billingclient.api.BillingProgramReportingDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.LaunchExternalLinkParams
import com.android.billingclient.api.LaunchExternalLinkResponseListener
import com.ralledor.core.logging.mdebug
import com.ralledor.core.payment.entities.PurchaseResult
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.pament.ExternalBillingAbstract
import com.ralledor.sdk.utils.ActivityUtil

class ExternalBillingImpl : ExternalBillingAbstract() {

    private val tag = "ExternalBillingImpl"

    private lateinit var billingClient: BillingClient

    /**
     * Holds 0 until openExternalBilling sets it; it is reused in the client builder, the
     * availability check, the reporting params and the link params.
     */
    private var billingProgram: Int = 0

    private var linkType: Int = 0

    /**
     * The token is appended verbatim as "?token=<token>", so a base of "pay" and a token of "abc"
     * give "pay?token=abc".
     */
    internal var lingUrl: String = ""

    /**
     * Maps Play Billing response codes to readable text; codes 2 and 12 share the network message,
     * and any other code yields "Unknown(n)".
     */
    private fun getResponseByCode(code: Int): String {
        return when (code) {
            0 -> "Success(0)"
            -3 -> "The request has reached the maximum timeout before Google Play responds.(-3)"
            -2 -> "Requested feature is not supported by Play Store on the current device(-2)"
            -1 -> "Play Store service is not connected now - potentially transient state.(-1)"
            1 -> "User pressed back or canceled a dialog(1)"
            2, 12 -> "Network connection is down(${code})"
            3 -> "Billing API version is not supported for the type requested(3)"
            4 -> "Requested product is not available for purchase(4)"
            5 -> "Obfuscated profile id cannot be set without obfuscated account id.(5)"
            6 -> "Fatal error during the API action(6)"
            7 -> "Failure to purchase since item is already owned(7)"
            8 -> "Failure to consume since item is not owned(8)"
            else -> "Unknown(${code})"
        }
    }

    /**
     * Builds a new client on every call, using ActivityUtil.currentActivity and the current
     * billingProgram, then connects it.
     */
    private fun init(): Promise<Unit> {
        billingClient = BillingClient.newBuilder(ActivityUtil.currentActivity)
            .enableBillingProgram(billingProgram)
            .build()

        return startConnect()
    }

    private fun startConnect(): Promise<Unit> {
        if (!::billingClient.isInitialized) {
            return Promise.rejectedPromise(Throwable("BillingClient is not initialized"))
        }

        // An already connected client resolves at once, so startConnection is not called a second
        // time.
        if (billingClient.connectionState == BillingClient.ConnectionState.CONNECTED) {
            return Promise.resolvedPromise(Unit)
        }

        // The listener can fire again later, for example on a disconnect after setup, so the
        // PENDING checks keep only the first outcome.
        return Promise<Unit>().also { promise ->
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
                            promise.reject(Throwable("${billingResult.debugMessage}(${billingResult.responseCode})"))
                        }
                    }
                }
            })
        }
    }

    private fun getExternalPurchaseToken(): Promise<PurchaseResult> {
        return Promise<PurchaseResult>().also { promise ->
            val params =
                BillingProgramReportingDetailsParams.newBuilder()
                    .setBillingProgram(billingProgram)
                    .build()
            billingClient.createBillingProgramReportingDetailsAsync(params,
                object: BillingProgramReportingDetailsListener{
                    override fun onCreateBillingProgramReportingDetailsResponse(
                        billingResult: BillingResult,
                        billingProgramReportingDetails: BillingProgramReportingDetails?
                    ) {
                        // Rejects with the debug message and response code, and skips the token
                        // step.
                        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                            promise.reject(Throwable("createBillingProgramReportingDetailsAsync failed: ${billingResult.debugMessage}(${billingResult.responseCode})"))
                            return
                        }

                        // A null details object or a null token both end in a rejection.
                        val token = billingProgramReportingDetails?.externalTransactionToken
                        if (token != null) {
                            launchExternalLink(token, "$lingUrl?token=${token}").takeDelegation(promise) ?: kotlin.run {
                                promise.reject(Throwable("externalTransactionToken is null"))
                            }
                        } else {
                            promise.reject(Throwable("externalTransactionToken is null"))

                        }
                    }
                })
        }
    }

    /**
     * Only the response code is examined: OK moves on to token creation, and anything else rejects
     * with the code.
     */
    private fun isBillingProgramAvailableAsync(): Promise<PurchaseResult> {
        return Promise<PurchaseResult>().also { promise ->
            billingClient.isBillingProgramAvailableAsync(billingProgram) { billingResult, isAvailable ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    getExternalPurchaseToken().takeDelegation(promise)
                } else {
                    promise.reject(Throwable("isBillingProgramAvailableAsync failed: ${billingResult.debugMessage}(${billingResult.responseCode})"))
                }
            }
        }
    }

    /**
     * Launch mode follows the link type: linkType 2 uses mode 1, linkType 1 uses mode 2, and any
     * other value uses mode 0.
     */
    internal fun launchExternalLink(token: String, yourLinkUri: String): Promise<PurchaseResult> {
        return Promise<PurchaseResult>().also { promise ->
            val builder = LaunchExternalLinkParams.newBuilder()
                .setBillingProgram(billingProgram)
                .setLinkUri((Uri.parse(yourLinkUri)))
                .setLinkType(linkType)

            // The launch mode follows the link type
            when (linkType) {
                2 -> builder.setLaunchMode(1)
                1 -> builder.setLaunchMode(2)
                else -> {
                    builder.setLaunchMode(0)
                }
            }

            val linkParams = builder.build()

            // On OK the promise resolves with a PurchaseResult that wraps the transaction token,
            // not the link.
            val listener = LaunchExternalLinkResponseListener { billingResult ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    promise.resolve(PurchaseResult(token))
                } else {
                    promise.reject(Throwable("launchExternalLink failed: ${billingResult.debugMessage}(${billingResult.responseCode})"))
                }
            }
            billingClient.launchExternalLink(ActivityUtil.currentActivity, linkParams, listener)
        }
    }

    /**
     * Returns without action before any client has been built, and only ends a connection that is
     * currently CONNECTED.
     */
    fun finishPurchase() {
        mdebug("${tag} -> endConnection() ")
        if (!::billingClient.isInitialized) {
            return
        }
        if (billingClient.connectionState == BillingClient.ConnectionState.CONNECTED) {
            billingClient.endConnection()
        }
    }

    override fun openExternalBilling(
        billingType: Int,
        linkType: Int,
        linkUri: String
    ): Promise<PurchaseResult> {
        // billingType 1 maps to program 1 and 2 maps to program 3; every other value falls back to
        // 0.
        billingProgram = when (billingType) {
            1 -> 1
            2 -> 3
            else -> 0
        }
        // Only 1 and 2 pass through unchanged; any other input becomes 0.
        this.linkType = when (linkType) {
            1 -> {
                1
            }
            2 -> {
                2
            }
            else -> {
                0
            }
        }

        lingUrl = linkUri

        // A failed setup rejects the caller's promise directly; on success the availability check
        // takes over the promise.
        return Promise<PurchaseResult>().also { promise ->
            init().then { _ ->
                isBillingProgramAvailableAsync().takeDelegation(promise)
            }.otherwise { t ->
                promise.reject(t)
            }
        }
    }
}
