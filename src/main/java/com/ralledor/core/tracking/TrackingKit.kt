/*
 * Routes analytics events to one or more backends through the engine, picking the targets from a
 * bit mask of consumer flags, and keeps the current game role in the lazily created LevelTracker.
 * Role updates, level, VIP and coin changes all read and change that one stored role, so level-up
 * events and uploads depend on what was stored before. Purchases fan out to the revenue calls that
 * have a configured "sdkRevenue" token, then to TD and Adjust events. Third-party token lookups
 * come from SdkGlobals, so Facebook, Adjust and TikTok events are only sent for names that have a
 * mapped token.
 */
package com.ralledor.core.tracking

import com.ralledor.core.EngineInterface
import com.ralledor.core.LevelTracker
import com.ralledor.core.OnlineTracker
import com.ralledor.core.TrackingSetup
import com.ralledor.core.logging.mdebug

class TrackingKit(
    val engine: EngineInterface
) {

    /**
     * Holds the current role shared by logUpdateRole, logCoinsChange, logVipLevelUp and
     * logLevelUp, and is created on first use with this kit as its tracker.
     */
    internal val roleUpdateEventListener by lazy { LevelTracker(this) }
    val commonParameters by lazy { TrackingSetup(this) }
    val onlineListener by lazy { OnlineTracker(this) }

    /**
     * Mutable mask used by the two-argument logEvent; changing it redirects every later call that
     * does not pass a consumer.
     */
    var defaultConsumer = TrackingConsumer.DEFAULT

    val adEventTracking by lazy {
        AdEventTracking()
    }

    /**
     * Each constant is a distinct bit, so targets combine with or, as in TD or ADJUST = 9, and ALL
     * = 31 selects all five.
     */
    class TrackingConsumer {
        companion object {
            const val TD = 1
            const val FIREBASE = 2
            const val FACEBOOK = 4
            const val ADJUST = 8
            const val TIKTOK = 16
            const val DEFAULT = TD
            const val ALL = TD or FIREBASE or FACEBOOK or ADJUST or TIKTOK
        }
    }

    fun logEvent(name: String, params: Map<String, Any?>? = null) {
        logEvent(name, params, defaultConsumer)
    }

    /**
     * Each backend is checked separately against the mask, so one call can reach several backends;
     * for example, consumer 9 runs the TD and Adjust branches only.
     */
    fun logEvent(name: String, params: Map<String, Any?>?, consumer: Int) {
        // The engine takes no null values, so entries without one are left out.
        val params = params?.filterValues { it != null }?.mapValues { it.value!! }
        // Infix and binds tighter than ==, so this reads as (consumer and TD) == TD, a single-bit
        // test.
        if (consumer and TrackingConsumer.TD == TrackingConsumer.TD) {
            mdebug("[tracing-kit] log event consumer=td event=$name params=$params")
            engine.tdLogEvent(name, params)
        }
        if (consumer and TrackingConsumer.FIREBASE == TrackingConsumer.FIREBASE) {
            mdebug("[tracing-kit] log event consumer=firebase event=$name")
            engine.firebaseLogEvent(name, params)
        }
        if (consumer and TrackingConsumer.FACEBOOK == TrackingConsumer.FACEBOOK) {
            mdebug("[tracing-kit] log event consumer=facebook event=$name")
            val sdk = com.ralledor.core.SdkGlobals.sandbox
            val t = (com.ralledor.core.SdkGlobals.thirdPartyTokens).facebook[name] ?: ""
            // The Facebook call receives the event name, not the token; the token only decides
            // whether the event is sent.
            if (t.length > 0) {
                engine.facebookLogEvent(name, params)
            }
        }
        if (consumer and TrackingConsumer.ADJUST == TrackingConsumer.ADJUST) {
            mdebug("[tracing-kit] log event consumer=adjust event=$name")
            val sdk = com.ralledor.core.SdkGlobals.sandbox
            val token = (com.ralledor.core.SdkGlobals.thirdPartyTokens).adjust[name] ?: ""
            mdebug("[tracing-kit] log event consumer=adjust event=$name token=$token")
            // An empty or missing Adjust token skips both engine calls in this branch, so unmapped
            // names reach neither.
            if (token.length > 0) {
                engine.firebaseLogEvent(name, params)
                engine.adjustLogEvent(token, params)
            }
        }
        if (consumer and TrackingConsumer.TIKTOK == TrackingConsumer.TIKTOK) {
            val sdk = com.ralledor.core.SdkGlobals.sandbox
            val t = (com.ralledor.core.SdkGlobals.thirdPartyTokens).tiktok[name]
                ?: ""
            // Unlike Facebook, TikTok is sent the mapped token as the event identifier.
            if (t.length > 0) {
                engine.tiktokLogEvent(t, params)
            }
        }
    }

    fun adjustLogAdRevenue(
        mediationName: String,
        price: Double,
        currency: String,
        networkName: String,
        networkPlacement: String,
        unitId: String,
        customerDataStr: String
    ) {
        engine.adjustLogAdRevenue(
            mediationName,
            price,
            currency,
            networkName,
            networkPlacement,
            unitId,
            customerDataStr
        )
    }

    // internal utils

    internal fun logUpdateRole(newValue: com.ralledor.core.entities.GameRole?) {
        val listener = roleUpdateEventListener
        // When both roles exist with different ids, the role is a switch and is stored without
        // level comparisons; otherwise levels are compared against the previous role.
        listener.role.let { old ->
            if (old != null && newValue != null && old.roleId != newValue.roleId) {
                listener.role = newValue
            } else {
                // The snapshot is taken before overwriting so the old level and VIP level remain
                // available for the comparisons below.
                val oldUnmodified = listener.role?.deepCopy()
                listener.role = newValue
                if (newValue != null && oldUnmodified != null) {
                    // For example, an old level of 5 and a new level of 6 call trackLevelUp(5, 6,
                    // newVip).
                    if (newValue.level != oldUnmodified.level) {
                        listener.trackLevelUp(
                            oldUnmodified.level, newValue.level, newValue.vipLevel
                        )
                    }
                    if (newValue.vipLevel != oldUnmodified.vipLevel) {
                        listener.trackVipLevelUp(
                            newValue.level, oldUnmodified.vipLevel, newValue.vipLevel
                        )
                    }
                }
            }
        }
        // A cleared role or one with a null or empty id stops here, so no upload and none of the
        // events below happen.
        if (listener.role?.roleId.isNullOrEmpty()) {
            return
        }
        listener.uploadRole()
        // Event fields are read from SdkGlobals.gameRole rather than from listener.role.
        listener.tracker.logEvent("sdkUpdateRole", listOfNotNull(
            "role_id" to com.ralledor.core.SdkGlobals.getRoleId(),
            "role_name" to (com.ralledor.core.SdkGlobals.gameRole?.roleName ?: ""),
            "server_id" to com.ralledor.core.SdkGlobals.gameRole?.serverId.toString(),
            "server_name" to (com.ralledor.core.SdkGlobals.gameRole?.serverName ?: ""),
            "level" to (com.ralledor.core.SdkGlobals.gameRole?.level ?: 0),
            "vip_level" to (com.ralledor.core.SdkGlobals.gameRole?.vipLevel ?: 0),
            "coins" to (com.ralledor.core.SdkGlobals.gameRole?.coins ?: 0),
            "role_is_first_login" to (com.ralledor.core.SdkGlobals.gameRole?.isFirstLogin ?: false)
        ).toMap(), TrackingConsumer.TD or TrackingConsumer.ADJUST)

        if (com.ralledor.core.SdkGlobals.gameRole?.isFirstLogin == true) {
            // Role creation is reported to all five consumers, and only when the global role marks
            // a first login.
            listener.tracker.logEvent("sdkCreateRole", listOfNotNull(
                "role_id" to com.ralledor.core.SdkGlobals.getRoleId(),
                "role_name" to (com.ralledor.core.SdkGlobals.gameRole?.roleName ?: ""),
                "server_id" to com.ralledor.core.SdkGlobals.gameRole?.serverId.toString(),
                "server_name" to (com.ralledor.core.SdkGlobals.gameRole?.serverName
                    ?: ""),
                "level" to (com.ralledor.core.SdkGlobals.gameRole?.level ?: 0),
                "vip_level" to (com.ralledor.core.SdkGlobals.gameRole?.vipLevel ?: 0)
            ).toMap(), TrackingConsumer.ALL)
        }

        if (listener.role != null) {
            if (listener.role?.roleId.orEmpty().length > 0) {
                // Log a one-time retention event for the number of days since the stored device timestamp
                val currentTimestamp = com.ralledor.core.TimeUtils.currentTimeSeconds()
                val lastTimestampStr = com.ralledor.core.SdkGlobals.storageHelper.readValue("current_device_timestamp")
                val lastDeviceTimestamp =
                    if (lastTimestampStr.isNotEmpty()) try { lastTimestampStr.toInt() } catch (e: NumberFormatException) { println("Failed to parse lastTimestamp: $lastTimestampStr"); 0 } else 0
                val maxRetentionDays = com.ralledor.core.SdkGlobals.remoteGameConfig?.maxRetentionDays ?: 7
                // Whole days since the stored timestamp; for example, a difference of 200000
                // seconds gives 2 days, so the event is sdkLoginRetention_3.
                val days = (currentTimestamp - lastDeviceTimestamp) / 60 / 60 / 24
                // With the default limit of 7, days 0 through 6 give events sdkLoginRetention_1
                // through sdkLoginRetention_7.
                if (days >= 0 && days < maxRetentionDays) {
                    val eventName = "sdkLoginRetention_" + (days + 1)
                    val lastDeviceDayTimestamp = com.ralledor.core.SdkGlobals.storageHelper.readValue(eventName)
                    // The event name is stored as its own key, so each retention day is logged at
                    // most once per stored key.
                    if (lastDeviceDayTimestamp.isEmpty()) {
                        com.ralledor.core.SdkGlobals.storageHelper.writeValue(eventName, eventName)
                        listener.tracker.logEvent(eventName, listOf(
                            "device_id" to com.ralledor.core.SdkGlobals.buildClientInfo().deviceId,
                            "role_id" to com.ralledor.core.SdkGlobals.getRoleId(),
                            "server_id" to com.ralledor.core.SdkGlobals.getServerId(),
                            "player_id" to com.ralledor.core.SdkGlobals.getPlayerId()
                        ).toMap(), TrackingConsumer.TD or TrackingConsumer.FACEBOOK or TrackingConsumer.ADJUST)
                    }
                }
            }
        }
    }

    fun logRevenue(
        price: Double,
        currency: String,
        purchaseId: String,
        productId: String,
        isReportRevenue: Boolean,
        isTest: Boolean
    ) {
        // A price of zero or less skips the backend revenue calls and the TD sdkRevenue event, but
        // the later steps still run.
        if (price > 0) {
            val thirdTokens = com.ralledor.core.SdkGlobals.thirdPartyTokens
            val adjustSdkRevenueToken = thirdTokens.adjust["sdkRevenue"] ?: ""
            val facebookSdkRevenueToken = thirdTokens.facebook["sdkRevenue"] ?: ""
            val firebaseSdkRevenueToken = thirdTokens.firebase["sdkRevenue"] ?: ""
            val tiktokSdkRevenueToken = thirdTokens.tiktok["sdkRevenue"] ?: ""
            if (adjustSdkRevenueToken.isNotEmpty() && isReportRevenue) {
                // Each backend call is wrapped separately, so an exception in one does not stop
                // the remaining ones.
                try {
                    engine.adjustLogRevenue(adjustSdkRevenueToken, price, currency, purchaseId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (firebaseSdkRevenueToken.isNotEmpty() && isReportRevenue) {
                try {
                    engine.firebaseLogRevenue(price, currency, purchaseId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (facebookSdkRevenueToken.isNotEmpty() && isReportRevenue) {
                try {
                    engine.facebookLogRevenue(price, currency, purchaseId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (tiktokSdkRevenueToken.isNotEmpty() && isReportRevenue) {
                try {
                    engine.tiktokLogRevenue(tiktokSdkRevenueToken, price, currency, purchaseId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Takes the digits after the last dot of the product id as cents; for example,
            // "gems.499" gives 499, reported as 4.99.
            val priceAmount = productId.extractPriceInCents()

            engine.tdLogEvent("sdkRevenue", listOf(
                "amount" to price,
                "currency" to currency,
                "product_id" to productId,
                "product_id_to_usd" to priceAmount.div(100.0),
                "revenue_source" to "IAP",
                "is_test" to isTest,
                "is_report" to isReportRevenue,
                "order_id" to purchaseId
            ).toMap())

        }
        if (isReportRevenue) {
            // This goes through the global trackingKit instance and is sent whenever
            // isReportRevenue is true, even if the price is zero or less, using the product id as
            // the event name.
            com.ralledor.core.SdkGlobals.trackingKit.logEvent(productId, listOf(
                "amount" to price,
                "currency" to currency,
                "order_id" to purchaseId
            ).toMap(), TrackingConsumer.ADJUST)
        }
        // Runs on every call, whatever the price and report flags.
        engine.trackUserSetOnce(mapOf("first_payment_time" to com.ralledor.core.TimeUtils.currentTimeSeconds()))
    }

    /**
     * Returns the default when there is no dot followed by digits at the end, or when the digits
     * do not fit in a Long.
     */
    private fun String.extractPriceInCents(defaultPriceInCents: Long = 0L): Long {
        val priceMatcher = "\\.(\\d+)$".toRegex().find(this)
        val priceInCents = priceMatcher?.let {
            it.groupValues[1].toLongOrNull()
        } ?: defaultPriceInCents
        return priceInCents
    }

    fun logCoinsChange(coins: Int) {
        val listener = roleUpdateEventListener
        val role = listener.role
        // Nothing happens without a stored role or when the count is unchanged; a change is only
        // uploaded, and no event is logged.
        if (role != null && role.coins != coins) {
            role.coins = coins
            listener.uploadRole()
        }
    }

    fun logVipLevelUp(newLevel: Int) {
        val listener = roleUpdateEventListener
        val role = listener.role
        if (role != null && role.vipLevel != newLevel) {
            // Tracking runs before the update, so it receives the old VIP level alongside the new
            // one.
            listener.trackVipLevelUp(
                role.level,
                role.vipLevel,
                newLevel
            )
            role.vipLevel = newLevel
            listener.uploadRole()
        }
    }

    fun logLevelUp(newLevel: Int) {
        val listener = roleUpdateEventListener
        val role = listener.role
        if (role != null && role.level != newLevel) {
            // The old level is passed before the role is changed; for example, level 4 to 5 calls
            // trackLevelUp(4, 5, vipLevel).
            listener.trackLevelUp(
                role.level,
                newLevel,
                role.vipLevel
            )
            role.level = newLevel
            listener.uploadRole()
        }
    }

    fun logOnline(eventName: String, params: Map<String, Any?>?, userInfo: Map<String, Any?>?) {
        // userInfo is merged after params, so on a shared key the userInfo value wins; null values
        // are then dropped by logEvent and only TD receives the event.
        val p = mutableMapOf<String, Any?>()
        if (params != null) {
            p.putAll(params)
        }
        if (userInfo != null) {
            p.putAll(userInfo)
        }
        logEvent(eventName, p, TrackingConsumer.TD)
    }
}
