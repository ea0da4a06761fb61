/*
 * Central entry point for the SDK's dialogs. Most show* methods create a Promise, launch the
 * concrete dialog in a coroutine on the Main dispatcher, and return the promise at once so callers
 * can wait for the user's choice without blocking. The agreement, connect-notice and verify
 * dialogs are launched without a promise argument, so their promises are kept in companion fields.
 * The switch confirm dialog is guarded by an AtomicBoolean so that only one can be requested at a
 * time. Shared helpers build locale-aware themed contexts, dismiss dialogs on the main looper, and
 * log message-dialog results.
 */
package com.ralledor.sdk.utils

import android.app.Activity
import android.content.res.Configuration
import android.os.Handler
import android.os.LocaleList
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import cn.thinkingdata.strategy.core.result.TDStrategyResult
import com.ralledor.core.entities.Message
import com.ralledor.core.entities.MessageHandler
import com.ralledor.core.entities.Player
import com.ralledor.core.entities.TipsInfo
import com.ralledor.core.logging.mdebug
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * All members live in the companion object and are called statically, as DialogUtil.x.
 */
class DialogUtil {
    companion object {
        /**
         * Reassigned on each showConfirmAgreementDialog call, and that promise is what the call
         * returns.
         */
        internal var confirmAgreementPromise: Promise<Unit>? = null
        internal var connectNoticePromise: Promise<Unit>? = null
        internal var exitBuilder: AlertDialog.Builder? = null
        internal var loginBuilder: AlertDialog.Builder? = null
        internal var deliveryBuilder: AlertDialog.Builder? = null
        internal var verifyBuilder: AlertDialog.Builder? = null
        /**
         * Set to true by a successful compareAndSet in showSwitchConfirm. Each early exit there
         * sets it back to false, but once the dialog is launched it is left true.
         */
        internal val isShowSwitchConfirm = AtomicBoolean(false)
        /**
         * Before a new verify dialog is shown, a still-pending previous promise is resolved and
         * then replaced.
         */
        internal var verifyPromise: Promise<Unit>? = null

        /**
         * Only buttonType 1 maps to "go_link"; any other value, including the 0 passed by the
         * two-argument overload, is logged as "close".
         */
        internal fun trackMessage(result: TDStrategyResult, message: Message, buttonType: Int) {
            val buttonTypeResult = if (buttonType == 1) {
                "go_link"
            } else {
                "close"
            }
            // If opsProperties has no "#ops_receipt_properties" object, an empty JSONObject is
            // used, so ops_properties becomes an empty map rather than failing.
            val outputParams = mapOf(
                "result" to buttonTypeResult,
                "handler" to message.messageHandler.name,
                "type" to message.messageType.name,
                "task_id" to result.taskId,
                "user_params" to JsonUtil.jsonObjectToMap(result.userParams),
                "ops_properties" to JsonUtil.jsonObjectToMap(result.opsProperties.optJSONObject("#ops_receipt_properties") ?: JSONObject())
            )

            AdapterUtil.logEvent("sdkMessageResult", outputParams, 1)
        }

        fun trackMessage(result: TDStrategyResult, message: Message) {
            trackMessage(result, message, 0)
        }

        /**
         * Copies the activity's configuration before changing it, so the activity's own resources
         * keep their locale. Setting both setLocale and setLocales makes the single locale and the
         * locale list agree. The theme is then layered on top of the localized context.
         */
        internal fun createContextThemeWrapper(activity: Activity, theme: Int): ContextThemeWrapper {
            val locale = LanguageUtil.getCurrentLocale()
            val configuration = Configuration(activity.resources.configuration)
            configuration.setLocale(locale)
            configuration.setLocales(LocaleList(locale))

            val context = activity.createConfigurationContext(configuration)
            return ContextThemeWrapper(context, theme)
        }

        fun createCommonThemeWrapper(activity: Activity): ContextThemeWrapper {
            return createContextThemeWrapper(activity, R.style.commonDialog)
        }

        /**
         * Posting to the activity's main looper lets this be called from any thread. The finishing
         * and destroyed check runs when the message executes, not when it is posted, so a dialog
         * whose activity has since gone is not dismissed.
         */
        internal fun dialogDismiss(activity: Activity, dialog: AlertDialog, delayMillis: Long) {
            val mainHandler = Handler(activity.mainLooper)
            mainHandler.postDelayed({
                if (!activity.isFinishing && !activity.isDestroyed) {
                    dialog.dismiss()
                }
            }, delayMillis)
        }

        fun dismissDialog(activity: Activity, dialog: AlertDialog) {
            // Even with a delay of 0 the dismissal is posted rather than run inline, so it happens
            // after the current main-thread message.
            dialogDismiss(activity, dialog, 0)
        }

        /**
         * The fully qualified name is needed because, inside the companion, an unqualified
         * showCommonDialog call would resolve to this member itself. The arguments are reordered
         * to match the top-level function.
         */
        private fun showCommonDialog(title: String, message: String,
                                     positiveButtonText: String, negativeButtonText: String,
                                     onCloseClick: (() -> Unit)?, onPositiveClick: (() -> Unit)?,
                                     onNegativeClick: (() -> Unit)?, onError: (() -> Unit)?,
                                     isShowCloseButton: Boolean, isShowPositiveButton: Boolean,
                                     isShowNegativeButton: Boolean) {
            CoroutineScope(Dispatchers.Main).launch {
                com.ralledor.sdk.utils.showCommonDialog(this, onError, isShowCloseButton, onCloseClick, title, message,
                    isShowPositiveButton, positiveButtonText, onPositiveClick, isShowNegativeButton,
                    negativeButtonText, onNegativeClick)
            }
        }

        /**
         * Always hides the close button and passes no close callback; only the positive and
         * negative buttons can be configured.
         */
        fun showCommonDialogDefault(title: String, message: String,
                                   positiveButtonText: String, negativeButtonText: String,
                                   onPositive: (() -> Unit)?, onNegativeClick: (() -> Unit)? = null,
                                   onError: (() -> Unit)? = null,
                                   isShowPositiveButton: Boolean = true, isShowNegativeButton: Boolean = true) {
            showCommonDialog(title, message, positiveButtonText, negativeButtonText,
                null, onPositive, onNegativeClick, onError, false,
                isShowPositiveButton, isShowNegativeButton)
        }

        /**
         * Only message, positiveMessage, the promise and the two callbacks are forwarded to the
         * top-level showMessageDialog.
         */
        fun showBlocked(url: String, message: Int, onPositiveClick: (() -> Unit)?, errorCallback: (() -> Unit)?,
                        canceledOnTouchOutside: Boolean = false, positiveMessage: Int = 0): PromiseInterface<Unit> {
            val promise = Promise<Unit>()

            CoroutineScope(Dispatchers.Main).launch {
                com.ralledor.sdk.utils.showMessageDialog(message, positiveMessage, promise, errorCallback, onPositiveClick)
            }

            return promise
        }

        fun showAccountDeletionDialog(): PromiseInterface<Unit> {
            val promise = Promise<Unit>()

            CoroutineScope(Dispatchers.Main).launch {
                AccountDeletionDialog.show(promise)
            }

            return promise
        }

        /**
         * A null date becomes an empty string; otherwise it is formatted as yyyy-MM-dd in the
         * device's default locale. The try only covers formatting and launching the coroutine, so
         * only errors at that point reject the promise.
         */
        fun showAgeSignalsNotice(noticeType: Int, mostRecentApprovalDate: Date?): PromiseInterface<Unit> {
            val promise = Promise<Unit>()
            try {
                // A null mostRecentApprovalDate is passed on as an empty string.
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val deletionDateStr = mostRecentApprovalDate?.let { sdf.format(it) }
                    ?: ""

                CoroutineScope(Dispatchers.Main).launch {
                    showAgeSignalsDialog(noticeType, deletionDateStr, promise)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                mdebug("Error showing age signals notice dialog: ${e.message}")
                promise.reject(Throwable("Error showing dialog"))
            }

            return promise
        }

        fun showConfirmAgreementDialog(): PromiseInterface<Unit> {
            // Each call creates a fresh promise and overwrites the field, so a later call replaces
            // the reference an earlier call stored.
            confirmAgreementPromise = Promise<Unit>()

            CoroutineScope(Dispatchers.Main).launch {
                showAgreementDialog()
            }

            return confirmAgreementPromise!!
        }

        fun showConnectNotice(): PromiseInterface<Unit> {
            connectNoticePromise = Promise<Unit>()

            CoroutineScope(Dispatchers.Main).launch {
                ConnectNoticeDialog.show()
            }

            return connectNoticePromise!!
        }

        fun showDelivery(activity: Activity): PromiseInterface<Unit> {
            val promise = Promise<Unit>()

            CoroutineScope(Dispatchers.Main).launch {
                DeliveryErrorDialog.show(activity, promise)
            }

            return promise
        }

        fun showExit(message: String): PromiseInterface<Unit> {
            val promise = Promise<Unit>()

            CoroutineScope(Dispatchers.Main).launch {
                ExitConfirmDialog.show(message, promise)
            }

            return promise
        }

        /**
         * The four TipsInfo values are read on the caller's thread before the coroutine starts and
         * are passed to the dialog as plain values.
         */
        fun showFrozenDialog(tipsInfo: TipsInfo): PromiseInterface<Unit> {
            val status = tipsInfo.status
            val count = tipsInfo.count
            val showSum = tipsInfo.showSum
            val link = tipsInfo.link

            val promise = Promise<Unit>()

            CoroutineScope(Dispatchers.Main).launch {
                FrozenStatusDialog.show(status, count, showSum, link, promise)
            }

            return promise
        }

        fun showIntegrityDialog(email: String, isShow: Boolean){
            // When isShow is false nothing is launched, and the caller gets no promise or signal
            // back.
            if (!isShow) return
            CoroutineScope(Dispatchers.Main).launch {
                IntegrityWarningDialog.show(email)
            }
        }

        fun showLogin(activity: Activity): PromiseInterface<Unit> {
            val promise = Promise<Unit>()

            CoroutineScope(Dispatchers.Main).launch {
                LoginPromptDialog.show(activity, promise)
            }

            return promise
        }

        fun showLoginResult(activity: Activity, player: Player) {
            CoroutineScope(Dispatchers.Main).launch {
                LoginResultDialog.show(activity, player)
            }
        }

        fun showMessageDialog(result: TDStrategyResult) {
            val resultContent = result.content.toString()
            val message = Message(resultContent)

            // The strategy content is parsed into a Message; anything not addressed to the SDK
            // handler is dropped without a dialog or a tracking event.
            if (message.messageHandler != MessageHandler.SDK) return

            CoroutineScope(Dispatchers.Main).launch {
                MessageDialog.show(message, result)
            }
        }

        fun showSwitchConfirm(): PromiseInterface<Unit> {
            // compareAndSet makes the check and the claim a single step, so a second concurrent
            // caller gets a rejected promise instead of a second dialog.
            if (!isShowSwitchConfirm.compareAndSet(false, true)) {
                return Promise.rejectedPromise(Throwable("Don't repeat show"))
            }

            val roleId = AdapterUtil.getCurrentGameRole()?.roleId

            // With no current game role there is nothing to switch from, so the call resolves
            // immediately without showing a dialog and releases the flag.
            if (roleId.isNullOrEmpty()) {
                isShowSwitchConfirm.set(false)
                return Promise.resolvedPromise(Unit)
            }

            val activity: Activity
            try {
                activity = ActivityUtil.getCurrentActivity() ?: run {
                    isShowSwitchConfirm.set(false)
                    return Promise.rejectedPromise(Throwable("Current activity is null"))
                }

                if (activity.isFinishing || activity.isDestroyed) {
                    isShowSwitchConfirm.set(false)
                    mdebug("Current activity is finishing or destroyed")
                    return Promise.rejectedPromise(Throwable("Current activity is finishing or destroyed"))
                }
            } catch (e: Exception) {
                isShowSwitchConfirm.set(false)
                mdebug("Current activity is null")
                return Promise.rejectedPromise(Throwable("Current activity is null"))
            }

            val promise = Promise<Unit>()

            CoroutineScope(Dispatchers.Main).launch {
                SwitchConfirmDialog.show(activity, promise)
            }

            return promise
        }

        fun showVerifyDialog(message: String): PromiseInterface<Unit> {
            // A pending verify promise is resolved, not rejected, so its waiter continues as if
            // that dialog had completed before the new one replaces it.
            if (verifyPromise != null && verifyPromise!!.state == PromiseState.PENDING) {
                verifyPromise!!.resolve(Unit)
            }

            verifyPromise = Promise<Unit>()

            CoroutineScope(Dispatchers.Main).launch {
                VerifyMessageDialog.show(message)
            }

            return verifyPromise!!
        }
    }
}
