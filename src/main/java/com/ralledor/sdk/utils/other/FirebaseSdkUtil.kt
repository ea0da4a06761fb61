/*
 * Runs two Google Play checks for the SDK, Play Integrity and age signals, and forwards Firebase
 * calls to FirebaseSdkService by reflection. prepareIntegrity checks debug mode, remote config,
 * Play availability and a saved next-run time. It then prepares a token provider using the
 * Firebase sender id as the cloud project number and hands it to checkIntegrity, which requests a
 * token, sends it to the SDK core and reacts to the returned status. Outcomes along that path are
 * logged as sdkPlayIntegrityCheckResult or sdkPlayIntegrityDialogResult events. fetchAgeSignals
 * returns a promise settled from the Play age-signals result and caches an expiry time in
 * persistent storage so later calls can skip the request. The other public functions call a
 * same-named static method on FirebaseSdkService, but only when isFirebaseSdkAvailable found that
 * class.
 */
package com.ralledor.sdk.utils.other

import android.app.Application
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.play.agesignals.AgeSignalsException
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.StandardIntegrityManager.PrepareIntegrityTokenRequest
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityToken
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenProvider
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenRequest
import com.google.firebase.FirebaseApp
import com.ralledor.core.entities.IntegrityConfig
import com.ralledor.core.entities.PlayIntegrityStatus
import com.ralledor.core.logging.mdebug
import com.ralledor.core.logging.mwarning
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.sdk.NovaKit
import com.ralledor.sdk.service.FirebaseSdkService
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.ClazzUtil
import com.ralledor.sdk.utils.DateUtil
import com.ralledor.sdk.utils.DialogUtil
import java.util.Date

/**
 * Holds no mutable fields apart from the lazily cached class check; the state this code writes
 * lives in DateUtil and in the SDK core's persistent storage.
 */
object FirebaseSdkUtil {
    /**
     * Requests an integrity token from the Play Integrity API and reports it to the SDK core
     * Handles the different integrity statuses returned for the reported token
     * @param integrityTokenProvider StandardIntegrityTokenProvider instance
     * @param integrityConfig Integrity configuration holding the device hash
     * @param email Customer email shown in the integrity dialog
     */
    private fun checkIntegrity(
        integrityTokenProvider: StandardIntegrityTokenProvider,
        integrityConfig: IntegrityConfig,
        email: String
    ) {
        // The config's deviceHash is sent as the request hash, and the same value is attached as
        // device_hash to every report overload that takes the config.
        val integrityTokenResponse: Task<StandardIntegrityToken> = integrityTokenProvider.request(
            StandardIntegrityTokenRequest.builder().setRequestHash(integrityConfig.deviceHash).build()
        )
        // Only the success branch reaches the SDK core; a failed token request is reported as
        // FETCH_INTEGRITY_TOKEN_FAILED with the exception text and shows no dialog.
        integrityTokenResponse.addOnSuccessListener { response: StandardIntegrityToken ->
            mdebug("FirebaseSdkService -> checkIntegrity() -> request success: ${response.token()}")
            report("FETCH_INTEGRITY_TOKEN_SUCCESS", integrityConfig)
            // sdkCore is read once, so the same instance both receives the token and supplies the
            // interval in the status handler; when it is null the token is dropped and
            // SDK_CORE_IS_NULL is reported.
            val sdkCore = AdapterUtil.sdkCore
            if (sdkCore != null) {
                // reportIntegrityToken resolves with the PlayIntegrityStatus decided for this
                // token; every resolved status is reported first, and the when below then picks
                // the follow-up.
                sdkCore.reportIntegrityToken(response.token()).then { status ->
                    mdebug("FirebaseSdkService -> checkIntegrity() -> reportIntegrityToken status: $status")
                    report("REPORT_INTEGRITY_TOKEN_SUCCESS", integrityConfig, status)
                    when (status) {
                        PlayIntegrityStatus.NORMAL, PlayIntegrityStatus.UNEVALUATED -> {
                            // Only these two statuses schedule the next check, using the remote
                            // interval or 0 when the config or interval is missing. Other statuses
                            // save no new time, so the earlier schedule stays in effect for
                            // prepareIntegrity's time gate.
                            setNextDoTime(sdkCore.remoteGameConfig?.integrityConfig?.interval ?: 0)
                        }

                        PlayIntegrityStatus.UNRECOGNIZED_VERSION -> {
                            // The Play dialog is only attempted when a current activity has been
                            // set and the config asks for error handling; otherwise this status
                            // ends with the report above.
                            if (AdapterUtil.isInitCurrentActivity && integrityConfig.isHandlerError) {
                                AdapterUtil.currentActivity.let { currentActivity ->
                                    if (currentActivity.isFinishing || currentActivity.isDestroyed) {
                                        // A finishing or destroyed activity cannot host the
                                        // dialog, so the outcome is reported as DIALOG_SHOW_FAILED
                                        // and nothing is shown.
                                        reportDialogResult(
                                            "DIALOG_SHOW_FAILED",
                                            "Current activity is not valid, skip showing dialog"
                                        )
                                        mdebug("FirebaseSdkService -> checkIntegrity() -> current activity is not valid, skip showing dialog")
                                        return@let
                                    } else {
                                        // The Play dialog for this token is shown over the current
                                        // activity; its task resolves to an Int response code that
                                        // is mapped to a name below.
                                        val showConfirmationDialogTask =
                                            response.showDialog(currentActivity, 1)
                                        showConfirmationDialogTask.addOnSuccessListener { dialogResponse ->
                                            // Map the dialog response code to its report name
                                            val dialogResponseCode = when (dialogResponse) {
                                                3 -> "DIALOG_SUCCESS"
                                                2 -> "DIALOG_CANCELLED"
                                                1 -> "DIALOG_FAILED"
                                                0 -> "DIALOG_UNAVAILABLE"
                                                else -> "DIALOG_UNKNOWN"
                                            }
                                            mdebug("FirebaseSdkService -> checkIntegrity() -> showDialog response: $dialogResponseCode")
                                            // Only code 3 counts as success, and it is reported
                                            // under the different name DIALOG_SUCCESSFUL. Any
                                            // other code is reported under its mapped name and
                                            // falls back to the SDK's own integrity dialog with
                                            // the customer email. For example, code 2 reports
                                            // DIALOG_CANCELLED and then calls showIntegrityDialog.
                                            if (dialogResponseCode == "DIALOG_SUCCESS") {
                                                reportDialogResult(
                                                    "DIALOG_SUCCESSFUL",
                                                    null
                                                )
                                            } else {
                                                reportDialogResult(
                                                    dialogResponseCode,
                                                    null
                                                )
                                                DialogUtil.showIntegrityDialog(
                                                    email,
                                                    integrityConfig.isHandlerError
                                                )
                                            }

                                        }.addOnFailureListener { error ->
                                            mdebug("FirebaseSdkService -> checkIntegrity() -> showDialog failed: ${error.message}")
                                            // Listener failures and cancellations get their own
                                            // _LISTENER type names, which keeps them apart from
                                            // codes returned by a completed dialog; neither opens
                                            // the SDK dialog.
                                            reportDialogResult(
                                                "DIALOG_FAILED_LISTENER",
                                                error.localizedMessage
                                            )
                                        }.addOnCanceledListener {
                                            mdebug("FirebaseSdkService -> checkIntegrity() -> showDialog canceled")
                                            reportDialogResult(
                                                "DIALOG_CANCELLED_LISTENER",
                                                "Dialog was canceled"
                                            )
                                        }.addOnCompleteListener {
                                            // Runs after success, failure or cancellation alike
                                            // and only logs.
                                            mdebug("FirebaseSdkService -> checkIntegrity() -> showDialog complete")
                                        }
                                    }
                                }
                            }
                        }

                        // A server error from the SDK core goes straight to the SDK's integrity
                        // dialog; isHandlerError is passed on for DialogUtil to act on.
                        PlayIntegrityStatus.SDK_SERVER_ERROR -> {
                            DialogUtil.showIntegrityDialog(email, integrityConfig.isHandlerError)
                        }
                        else -> {
                            // Any other status was already reported above; it only gets logged
                            // here and saves no next check time.
                            mdebug("FirebaseSdkService -> checkIntegrity() -> reportIntegrityToken status: $status")
                        }
                    }
                }.otherwise { error ->
                    mdebug("FirebaseSdkService -> checkIntegrity() -> reportIntegrityToken failed: ${error.message}")
                    // When the SDK core's promise rejects, the error text (or Unknown error) is
                    // reported and no dialog is shown.
                    report(
                        "REPORT_INTEGRITY_TOKEN_FAILED", integrityConfig, error.message ?: "Unknown error"
                    )
                }
            } else {
                mdebug("FirebaseSdkService -> checkIntegrity() -> SDK core is null, skip reporting integrity token")
                report("SDK_CORE_IS_NULL", integrityConfig)
            }
        }.addOnFailureListener { exception ->
            mdebug("FirebaseSdkService -> checkIntegrity() -> request failed: ${exception.message}")
            report(
                "FETCH_INTEGRITY_TOKEN_FAILED",
                integrityConfig,
                exception.message ?: "Unknown error"
            )
        }
    }

    /**
     * Reports an integrity event that carries only its type
     * @param type Type of integrity event
     */
    private fun report(type: String) {
        // Builds a map holding only the type key, so these events carry no device_hash or message.
        report(mapOf("type" to type))
    }

    /**
     * Reports integrity check results to analytics service
     * @param type Type of integrity event
     * @param integrityConfig Integrity configuration holding the device hash
     * @param status Status returned for the reported integrity token
     */
    private fun report(type: String, integrityConfig: IntegrityConfig, status: PlayIntegrityStatus) {
        // The status is sent by its enum name, so PlayIntegrityStatus.NORMAL becomes the string
        // NORMAL.
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["type"] = type
        params["status"] = status.name
        params["device_hash"] = integrityConfig.deviceHash
        report(params)
    }

    /**
     * Reports integrity check results to analytics service
     * @param type Type of integrity event
     * @param integrityConfig Integrity configuration holding the device hash
     */
    private fun report(type: String, integrityConfig: IntegrityConfig) {
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["type"] = type
        params["device_hash"] = integrityConfig.deviceHash
        report(params)
    }

    /**
     * Reports integrity check results to analytics service
     * @param type Type of integrity event
     * @param integrityConfig Integrity configuration holding the device hash
     * @param message Error message
     */
    private fun report(type: String, integrityConfig: IntegrityConfig, message: String) {
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["type"] = type
        params["device_hash"] = integrityConfig.deviceHash
        params["message"] = message
        report(params)
    }

    /**
     * Reports the result of integrity dialog interaction to analytics service
     * @param type String representing the dialog result
     * @param message Optional message to include in the report
     */
    private fun reportDialogResult(
        type: String,
        message: String?,
    ) {
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["type"] = type
        // A null message is sent as an empty string, so every dialog event has both the type and
        // message keys.
        params["message"] = message ?: ""
        // Dialog outcomes use their own event name, separate from sdkPlayIntegrityCheckResult, and
        // carry no device_hash.
        NovaKit.logEvent("sdkPlayIntegrityDialogResult", params, 1)
    }

    /**
     * Reports integrity check result to analytics service
     * @param params Parameters of the event
     */
    private fun report(params: Map<String, Any?>) {
        // Single sink for all the check-result overloads above; they differ only in which keys
        // they put into the map.
        NovaKit.logEvent("sdkPlayIntegrityCheckResult", params, 1)
    }

    /**
     * Sets the next scheduled check time for integrity verification
     * @param tineMilisecond Interval until the next check
     */
    private fun setNextDoTime(tineMilisecond: Int) {
        // Stores under integrity_check_next_time, the same key that prepareIntegrity passes to
        // DateUtil.isFutureTimePassed, so the two strings must stay identical. The interval is
        // passed through unchanged.
        DateUtil.saveFutureTime("integrity_check_next_time", tineMilisecond)
    }


    /**
     * Checks the Google Play age signals of the user, unless a still valid result is cached.
     */
    fun fetchAgeSignals(): PromiseInterface<Unit> {
        // One promise is shared by the nested handlers and settled by the Play task's handled
        // outcomes. The cache-hit and no-Play paths return a separate, already resolved promise
        // instead.
        val promise = Promise<Unit>()

        fun check(currentDate: Date): Boolean {
            // The stored value is an expiry in epoch milliseconds written by ageSignalsAvailable,
            // and the cache is valid only while it is strictly later than now. A missing,
            // unparsable or unreadable value becomes 0, which never beats a real current time, so
            // the request runs. Example: stored 9,000 against now 4,000 skips the request; stored
            // 4,000 against now 4,000 does not.
            val checkTime = try {
                AdapterUtil.sdkCore?.engine?.persistentStorage?.get("age_signals_cache_time")?.toLongOrNull()
                    ?: 0L
            } catch (e: Exception) {
                0L
            }
            mdebug("FirebaseSdkService -> fetchAgeSignals() -> age signals cache time: $checkTime, current time: ${currentDate.time}")
            return checkTime > currentDate.time
        }

        // Used when Play returned a status without a usable approval date, or the approval is
        // denied or still pending after its date.
        fun ageSignalsNotAvailable(
            promise: Promise<Unit>,
            signalFailed: String,
            mostRecentApprovalDate: Date?,
            noticeType: Int,
        ) {
            // Clearing the stored time makes check() fall back to 0 on the next call, so age
            // signals are requested again.
            AdapterUtil.sdkCore?.engine?.persistentStorage?.set("age_signals_cache_time", "")
            DialogUtil.showAgeSignalsNotice(
                noticeType,
                mostRecentApprovalDate
            ).eventually {
                // The rejection happens in the notice's eventually callback, so the caller sees
                // the failure only after the notice step has settled.
                promise.reject(Throwable(signalFailed))
                val cacheTime = AdapterUtil.sdkCore?.engine?.persistentStorage?.get("age_signals_cache_time")
                mdebug("FirebaseSdkService -> fetchAgeSignals() -> age signals not available, cache time set to: $cacheTime")
            }
        }

        // Used only for a failed checkAgeSignals task. It shows notice type 0 with no date and
        // leaves the stored time alone, which is harmless because reaching the request already
        // means that time was not in the future.
        fun ageSignalsError(promise: Promise<Unit>, signalFailed: String) {
            DialogUtil.showAgeSignalsNotice(
                noticeType = 0,
                mostRecentApprovalDate = null
            ).eventually {
                mdebug("FirebaseSdkService -> fetchAgeSignals() -> age signals error occurred.")
                promise.reject(Throwable(signalFailed))
            }
        }

        fun ageSignalsAvailable(
            currentDate: Date,
            promise: Promise<Unit>,
            mostRecentApprovalDate: Long,
        ) {
            // A positive mostRecentApprovalDate is itself used as the expiry; 0 means now plus the
            // cache window. With the 30-day default, cacheSeconds is 2,592,000 and the added span
            // is 2,592,000 * 1000L = 2,592,000,000 ms. The 1000L keeps that product in Long, since
            // the value exceeds the Int range.
            val approvalTimeCheck = if (mostRecentApprovalDate > 0) mostRecentApprovalDate else {
                val cacheSeconds = AdapterUtil.sdkCore?.remoteGameConfig?.ageSignalsCacheSeconds
                    ?: (30 * 24 * 60 * 60) // 30 days
                currentDate.time + (cacheSeconds * 1000L)
            }
            // The expiry is written before the promise resolves, so the cache is already in place
            // when callers are notified.
            AdapterUtil.sdkCore?.engine?.persistentStorage?.set("age_signals_cache_time", approvalTimeCheck.toString())
            promise.resolve(Unit)
            val cacheTime = AdapterUtil.sdkCore?.engine?.persistentStorage?.get("age_signals_cache_time")
            mdebug("FirebaseSdkService -> fetchAgeSignals() -> age signals available, cache time set to: $cacheTime")
        }

        // The same currentDate serves as the cache check time, the comparison point for approval
        // dates and the base of a new cache window, so all three agree even though the Play task
        // finishes later.
        val currentDate = DateUtil.getCurrentDate()
        if (check(currentDate)) {
            mdebug("FirebaseSdkService -> fetchAgeSignals() -> age signals cache is valid, skip checking age signals")
            return Promise.resolvedPromise(Unit)
        }

        // Without Google Play the fetch counts as passed: a resolved promise is returned and
        // nothing is cached, so the check repeats on the next call.
        if (!FirebaseSdkService.isGooglePlayAvailable()) {
            mdebug("FirebaseSdkService -> fetchAgeSignals() -> Firebase SDK is not available")
            return Promise.resolvedPromise(Unit)
        }

        // The manager is built from AdapterUtil.application rather than a passed context, and the
        // request is built with no options set.
        val ageSignalsManager = AgeSignalsManagerFactory.create(AdapterUtil.application)
        val checkAgeSignalsTask = ageSignalsManager.checkAgeSignals(AgeSignalsRequest.builder().build())

        checkAgeSignalsTask
            .addOnSuccessListener { ageSignalsResult ->
                val installId = ageSignalsResult.installId()
                // Every success result is logged before branching. Null fields are replaced with
                // defaults (empty id, -1 status, 0 for ages and date) so the event always carries
                // all five keys, with -1 marking a missing user status.
                val userStatus = ageSignalsResult.userStatus()
                val mostRecentApprovalDate = ageSignalsResult.mostRecentApprovalDate()
                NovaKit.logEvent(
                    "sdkAgeSignalsResult", mapOf(
                        "install_id" to (installId ?: ""),
                        "user_status" to (userStatus ?: -1),
                        "age_lower" to (ageSignalsResult.ageLower() ?: 0),
                        "age_upper" to (ageSignalsResult.ageUpper() ?: 0),
                        "most_recent_approval_date" to (ageSignalsResult.mostRecentApprovalDate()?.time ?: 0L),
                    ), 1
                )
                // Age signals user status codes
                when (userStatus) {
                    // Statuses 0 and 4 are accepted without looking at the approval date and are
                    // cached for the default window.
                    0, 4 -> {
                        ageSignalsAvailable(
                            currentDate, promise, 0
                        )
                    }

                    // For statuses 1, 2 and 3, a missing approval date always ends in notice type
                    // 2. A date still in the future becomes the cache expiry; for example, now
                    // 4,000 and an approval date of 9,000 stores 9,000. before is strict, so a
                    // date equal to now counts as passed. Once the date has passed, status 1 is
                    // cached for the default window.
                    1 -> {
                        if (mostRecentApprovalDate == null) ageSignalsNotAvailable(
                            promise,
                            "Age signals approval date is unavailable.",
                            null,
                            2
                        ) else {
                            if (currentDate.before(mostRecentApprovalDate)) {
                                ageSignalsAvailable(
                                    currentDate, promise, mostRecentApprovalDate.time
                                )
                            } else {
                                ageSignalsAvailable(
                                    currentDate, promise, 0
                                )
                            }
                        }
                    }

                    // Same shape as status 1, except that a passed approval date rejects with the
                    // denied message and notice type 3 and hands the date to the notice.
                    3 -> {
                        if (mostRecentApprovalDate == null) ageSignalsNotAvailable(
                            promise,
                            "Age signals approval date is unavailable.",
                            null,
                            2
                        ) else {
                            if (currentDate.before(mostRecentApprovalDate)) {
                                ageSignalsAvailable(
                                    currentDate, promise, mostRecentApprovalDate.time
                                )
                            } else {
                                ageSignalsNotAvailable(
                                    promise,
                                    "Age signals approval has been denied.",
                                    mostRecentApprovalDate,
                                    3
                                )
                            }
                        }

                    }

                    // Same shape again, except that a passed approval date rejects with the
                    // pending message and notice type 4.
                    2 -> {
                        if (mostRecentApprovalDate == null) ageSignalsNotAvailable(
                            promise,
                            "Age signals approval date is unavailable.",
                            null,
                            2
                        ) else {
                            if (currentDate.before(mostRecentApprovalDate)) {
                                ageSignalsAvailable(
                                    currentDate, promise, mostRecentApprovalDate.time
                                )
                            } else {
                                ageSignalsNotAvailable(
                                    promise,
                                    "Age signals approval is still pending.",
                                    mostRecentApprovalDate,
                                    4
                                )
                            }
                        }
                    }
                }
            }
            .addOnFailureListener { e ->
                // Handle the error.
                var errorCode: Int = -1000
                // e.message.toString() turns a null message into the text null. For an
                // AgeSignalsException, the code and message come from the exception instead, with
                // an empty string for a null message; other exceptions keep error code -1000.
                var message: String = e.message.toString()
                if (e is AgeSignalsException) {
                    mwarning("FirebaseSdkService -> fetchAgeSignals() -> checkAgeSignals failed with AgeSignalsException: ${e.errorCode}")
                    errorCode = e.errorCode
                    message = e.message ?: ""
                }
                mwarning("FirebaseSdkService -> fetchAgeSignals() -> checkAgeSignals failed: ${e.message}")
                // The failure is logged under the same sdkAgeSignalsResult event as a success,
                // with user_status -1 and the error fields in place of the result fields.
                NovaKit.logEvent(
                    "sdkAgeSignalsResult", mapOf(
                        "message" to message,
                        "error_code" to errorCode,
                        "user_status" to -1,
                    ), 1
                )
                // The rejection text joins the message and code; for example, a plain exception
                // with message timeout gives checkAgeSignals failed: timeout (-1000).
                ageSignalsError(promise, "checkAgeSignals failed: $message ($errorCode)")
            }

        return promise
    }

    /**
     * Logs a warning when Google Play services are not available
     */
    fun fetchRemoteConfig() {
        // A missing Google Play only produces a warning; nothing is returned to the caller.
        if (!FirebaseSdkService.isGooglePlayAvailable()) {
            mwarning("FirebaseSdkService -> fetchRemoteConfig() -> Firebase SDK is not available")
            return
        }
    }

    /**
     * Get AdId
     */
    fun getAdIDbyCoroutine(context: Context) {
        // Returns silently when the FirebaseSdkService class is absent. Otherwise the static
        // method is found by name and parameter types, so any rename or signature change there
        // must be mirrored in these strings and class arrays.
        if (!isFirebaseSdkAvailable) return

        ClazzUtil.invokeStaticMethod(
            clazz = "com.ralledor.sdk.service.FirebaseSdkService",
            methodName = "getAdIDbyCoroutine",
            parameters = arrayOf(context),
            parameterTypes = arrayOf(Context::class.java)
        )
    }

    /**
     * Get Push Token
     */
    fun getPushToken() {
        if (!isFirebaseSdkAvailable) return

        // Empty parameter and type arrays select the no-argument method.
        ClazzUtil.invokeStaticMethod(
            clazz = "com.ralledor.sdk.service.FirebaseSdkService",
            methodName = "getPushToken",
            parameters = arrayOf(),
            parameterTypes = arrayOf()
        )
    }


    /**
     * Check if the Firebase SDK is available
     */
    val isFirebaseSdkAvailable: Boolean by lazy {
        // The class lookup runs once, on first access, and the result is reused afterwards; every
        // reflective wrapper in this object checks it first.
        ClazzUtil.checkClazz("com.ralledor.sdk.service.FirebaseSdkService")
    }

    /**
     * Log a crash from Firebase SDK
     * @param error The error message to log
     */
    fun logCrash(error: String) {
        if (!isFirebaseSdkAvailable) return

        ClazzUtil.invokeStaticMethod(
            clazz = "com.ralledor.sdk.service.FirebaseSdkService",
            methodName = "logCrash",
            parameters = arrayOf(error),
            parameterTypes = arrayOf(String::class.java)
        )
    }

    /**
     * Log an event to Firebase SDK
     * @param name The name of the event to log
     * @param params The parameters to include with the event
     */
    fun logEvent(name: String, params: Map<String, Any?>?) {
        if (!isFirebaseSdkAvailable) return

        // Map::class.java is java.util.Map, so the target's second parameter must be declared as
        // Map; a null params map is passed through as null.
        ClazzUtil.invokeStaticMethod(
            clazz = "com.ralledor.sdk.service.FirebaseSdkService",
            methodName = "logEvent",
            parameters = arrayOf(name, params),
            parameterTypes = arrayOf(String::class.java, Map::class.java)
        )
    }

    /**
     * Log a login event to Firebase SDK
     * @param platform The login platform
     */
    fun logLoginEvent(platform: String) {
        if (!isFirebaseSdkAvailable) return

        ClazzUtil.invokeStaticMethod(
            clazz = "com.ralledor.sdk.service.FirebaseSdkService",
            methodName = "logLoginEvent",
            parameters = arrayOf(platform),
            parameterTypes = arrayOf(String::class.java)
        )
    }

    /**
     * Logs a purchase revenue event to the Firebase SDK.
     * This function checks if the Firebase SDK is available and then calls the appropriate method
     * within the Firebase SDK to log a purchase revenue event.
     * @param price The revenue amount from the purchase.
     * @param currency The currency of the purchase revenue.
     * @param orderId The order id of the purchase.
     */
    fun logRevenue(price: Double, currency: String, orderId: String) {
        if (!isFirebaseSdkAvailable) return

        // Double::class.java is the primitive double class, so the lookup matches a method taking
        // a primitive double followed by two Strings.
        ClazzUtil.invokeStaticMethod(
            clazz = "com.ralledor.sdk.service.FirebaseSdkService",
            methodName = "logRevenue",
            parameters = arrayOf(price, currency, orderId),
            parameterTypes = arrayOf(Double::class.java, String::class.java, String::class.java)
        )
    }

    /**
     * Prepares Play Integrity check by validating configuration and initializing verification
     * Checks game configuration, Google Play availability, scheduling, and request setup
     * @param application Application instance for resource access
     */
    fun prepareIntegrity(application: Application) {
        // Debug mode skips the integrity flow entirely. A null SDK core counts as not debug, but
        // then the config lookups below are null and the INTEGRITY_CONFIG_NOT_FOUND branch runs.
        if (AdapterUtil.sdkCore?.isDebug ?: false) return

        val defaultServerSenderID = AdapterUtil.sdkCore?.remoteGameConfig
        val integrityConfig = defaultServerSenderID?.integrityConfig

        // Both the remote game config and its integrityConfig must exist; the smart casts inside
        // this branch depend on this null check.
        if (!(defaultServerSenderID == null || integrityConfig == null)) {
            if (!integrityConfig.isAllowed) {
                mdebug("FirebaseSdkService -> prepareIntegrity() -> integrityConfig is not allowed, skip integrity check")
                return
            }

            // Without Google Play, the customer sees the integrity dialog with
            // isHandlerPrepareError, not the isHandlerError flag used after a token was issued.
            if (!FirebaseSdkService.isGooglePlayAvailable()) {
                mwarning("FirebaseSdkService -> prepareIntegrity() -> Firebase SDK is not available")
                report("GOOGLE_SERVICE_NOT_AVAILABLE")
                DialogUtil.showIntegrityDialog(
                    defaultServerSenderID.socialMedia.customerEmail,
                    integrityConfig.isHandlerPrepareError
                )
                return
            }

            // Proceeds only once the time saved by setNextDoTime after a NORMAL or UNEVALUATED
            // result has passed.
            if (!DateUtil.isFutureTimePassed("integrity_check_next_time")) {
                mdebug("FirebaseSdkService -> checkIntegrity() -> integrity_check_next_time is not passed, skip integrity check")
                return
            }

            val integrityManager = IntegrityManagerFactory.createStandard(application)
            // The Firebase sender id serves as the Play Integrity cloud project number. If
            // FirebaseApp.getInstance throws because Firebase is not initialized, or the id is
            // null, the value stays empty and the flow stops with CLOUD_PROJECT_NUMBER_EMPTY.
            var cloudProjectNumber = ""
            try {
                cloudProjectNumber = FirebaseApp.getInstance().options.gcmSenderId ?: ""
            } catch (e: Exception) {
                mdebug("FirebaseSdkService -> checkIntegrity() -> get gcm_defaultSenderId failed: ${e.message}")
            }
            if (cloudProjectNumber.isEmpty()) {
                mdebug("FirebaseSdkService -> checkIntegrity() -> cloudProjectNumber is empty, please check your gcm_defaultSenderId resource")
                report("CLOUD_PROJECT_NUMBER_EMPTY")
                return
            }
            mdebug("FirebaseSdkService -> checkIntegrity() -> prepareIntegrityToken start , cloudProjectNumber: $cloudProjectNumber")

            // prepareIntegrityToken runs asynchronously; the provider it yields is used for one
            // token request in checkIntegrity, together with the customer email for any dialog.
            val integrityTokenResponse: Task<StandardIntegrityTokenProvider> = integrityManager.prepareIntegrityToken(
                PrepareIntegrityTokenRequest.builder().setCloudProjectNumber(cloudProjectNumber.toLong()).build()
            )

            integrityTokenResponse.addOnSuccessListener { tokenProvider ->
                mdebug("FirebaseSdkService -> checkIntegrity() -> prepareIntegrityToken success, cloudProjectNumber: $cloudProjectNumber")
                report("PREPARE_INTEGRITY_TOKEN_PROVIDER_SUCCESS", integrityConfig)
                checkIntegrity(tokenProvider, integrityConfig, defaultServerSenderID.socialMedia.customerEmail)
            }.addOnFailureListener { e: Exception? ->
                report("PREPARE_INTEGRITY_TOKEN_PROVIDER_FAILED", integrityConfig, e?.message ?: "Unknown error")
                // A failed preparation shows the dialog with isHandlerPrepareError, the same flag
                // as in the no-Play case.
                DialogUtil.showIntegrityDialog(
                    defaultServerSenderID.socialMedia.customerEmail,
                    integrityConfig.isHandlerPrepareError
                )
                mdebug("FirebaseSdkService -> checkIntegrity() -> prepareIntegrityToken failed: ${e?.message}")
            }
        } else {
            mdebug("FirebaseSdkService -> prepareIntegrity() -> integrityConfig is null, please check your remoteGameConfig")
            report("INTEGRITY_CONFIG_NOT_FOUND")
        }
    }

    /**
     * Set user consent for Firebase SDK
     * @param adStorage If user consent granted for ad storage
     * @param analyticsStorage If user consent granted for analytics storage
     * @param adUserData If user consent granted for ad user data
     * @param adPersonalization If user consent granted for ad personalization
     */
    fun setConsent(
        adStorage: Boolean,
        analyticsStorage: Boolean,
        adUserData: Boolean,
        adPersonalization: Boolean
    ) {
        if (!isFirebaseSdkAvailable) return

        // Boolean::class.java is the primitive boolean class, so the target must take four
        // primitive booleans in this order.
        ClazzUtil.invokeStaticMethod(
            clazz = "com.ralledor.sdk.service.FirebaseSdkService",
            methodName = "setConsent",
            parameters = arrayOf(adStorage, analyticsStorage, adUserData, adPersonalization),
            parameterTypes = arrayOf(
                Boolean::class.java,
                Boolean::class.java,
                Boolean::class.java,
                Boolean::class.java
            )
        )
    }

    /**
     * Set the user ID for Firebase SDK
     */
    fun setUserId() {
        if (!isFirebaseSdkAvailable) return

        // No user id is passed from here; the target method is looked up with no parameters.
        ClazzUtil.invokeStaticMethod(
            clazz = "com.ralledor.sdk.service.FirebaseSdkService",
            methodName = "setUserId",
            parameters = arrayOf(),
            parameterTypes = arrayOf()
        )
    }
}
