/*
 * Declares the host services the core relies on: user prompts and screens, several of which report
 * their outcome through a PromiseInterface; event, user-property and revenue forwarding to several
 * analytics backends; and accessors for storage, HTTP, DNS, timers, tool functions and payment
 * handling. An implementation supplies all of it, and how each prompt is shown and when its
 * promise settles is up to that implementation.
 */
package com.ralledor.core

import com.ralledor.core.entities.AdParams
import com.ralledor.core.entities.AdResult
import com.ralledor.core.entities.BrowserType
import com.ralledor.core.entities.Deregister
import com.ralledor.core.entities.GameRole
import com.ralledor.core.entities.LoginHistory
import com.ralledor.core.entities.Player
import com.ralledor.core.entities.RegionalAgent
import com.ralledor.core.entities.TipsInfo
import com.ralledor.core.network.RestfulHttpEngine
import com.ralledor.core.payment.PaymentHandlerInterface
import com.ralledor.core.storage.MutableKVStorage
import com.ralledor.core.storage.ReadonlyKVStorage
import com.ralledor.core.utils.DnsClientEngine
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.core.utils.TimerEngine
import com.ralledor.core.utils.ToolFunctionInterface

interface EngineInterface {

    fun promptTp(content: String, type: BrowserType)
    fun showDMAView(): PromiseInterface<Int>
    fun isEnterBack(): Boolean
    fun promptPlayerTokenExpired(): PromiseInterface<Unit>
    fun promptFrozen(tipsInfo: TipsInfo): PromiseInterface<Unit>
    fun promptDeviceBlock(expToken: String): PromiseInterface<Unit>
    fun promptIPBlock(expToken: String): PromiseInterface<Unit>
    fun promptPlayerBlock(expToken: String): PromiseInterface<Unit>
    /**
     * Unlike the other prompts it returns no promise, so a caller cannot wait for the user to
     * dismiss it.
     */
    fun promptNetworkError()
    fun promptAccountDeletion(deregister: Deregister): PromiseInterface<Unit>
    fun promptRealName(player: Player, type: RegionalAgent, contentUrl: String): PromiseInterface<Unit>
    fun promptIDFA(): PromiseInterface<Unit>

    fun trackLogin(params: Map<String, Any>?)
    /**
     * Overloaded: this form takes a GameRole, the next takes a nullable parameter map.
     */
    fun trackUserSet(gameRole: GameRole)

    fun trackUserSet(params: Map<String, Any>?)
    fun trackFirstEvent(name: String, firstCheckId: String, params: Map<String, Any>?)
    /**
     * Takes a non-null map, unlike the neighbouring tracking calls.
     */
    fun trackUserAdd(params: Map<String, Any>)
    fun trackUserSetOnce(params: Map<String, Any>?)

    fun adjustLogEvent(eventToken: String, params: Map<String, Any>?)
    fun adjustLogRevenue(eventToken: String, price: Double, currency: String, orderId: String)

    fun adjustLogAdRevenue(
        mediationName: String,
        price: Double,
        currency: String,
        networkName: String,
        networkPlacement: String,
        unitId: String,
        customerDataStr: String
    )

    fun firebaseLogEvent(name: String, params: Map<String, Any>?)

    fun firebaseLogRevenue(price: Double, currency: String, orderId: String)

    fun facebookLogEvent(name: String, params: Map<String, Any>?)

    fun facebookLogRevenue(price: Double, currency: String, orderId: String)
    /**
     * Takes no orderId, unlike the revenue calls around it.
     */
    fun facebookLogAdRevenue(price: Double, currency: String)

    fun tdLogEvent(name: String, params: Map<String, Any>?)

    fun tiktokLogEvent(name: String, params: Map<String, Any>?)
    fun tiktokLogRevenue(name: String, price: Double, currency: String, orderId: String)

    /**
     * These login views each resolve with a Player, while the notice and agreement views resolve
     * with Unit.
     */
    fun showLoginView(): PromiseInterface<Player>
    fun showQuickLoginView(): PromiseInterface<Player>
    fun showConnectNoticeView(): PromiseInterface<Unit>
    fun showConfirmAgreementView(): PromiseInterface<Unit>
    fun showLoginHistory(loginHistories: Array<LoginHistory>): PromiseInterface<Player>

    fun didShowAdCustomer(
        adParams: AdParams,
        customerData: String
    ): PromiseInterface<AdResult>


    /**
     * Nullable: when it or the engine is missing, LoginTracker sends an empty encoded email.
     */
    val toolFunctions: ToolFunctionInterface?

    fun getDnsClient(): DnsClientEngine

    val packageSettings: ReadonlyKVStorage?
    fun getTimer(): TimerEngine
    val httpEngine: RestfulHttpEngine

    /**
     * Session and persistent storage may be null, while the event-log and payment-order stores
     * below are always present.
     */
    val sessionStorage: MutableKVStorage?
    val persistentStorage: MutableKVStorage?

    val eventLogStorage: MutableKVStorage

    val paymentOrderStorage: MutableKVStorage

    fun getPaymentHandler(): PaymentHandlerInterface


}
