/*
 * Shows a non-cancelable account deletion confirmation dialog on the current activity and carries
 * out the deletion through the SDK core. show() builds the dialog and wires two buttons. The close
 * icon dismisses the dialog and resolves the caller's promise. The quit button calls
 * accountDeletion(): on success, onDeletionSucceeded moves to the UI thread and completeDeletion
 * logs, toasts, dismisses, resolves and then ends the process; on failure, showDeletionFailure
 * turns the error type into a toast. Both paths resolve the promise only while it is pending, so
 * it is never resolved twice.
 */
package com.ralledor.sdk.utils

import android.app.Activity
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseState
import com.ralledor.core.reasons.PlayerDeregisteredReason
import com.ralledor.core.reasons.PlayerHaveRefdReason
import com.ralledor.core.reasons.PlayerHaveSubsReason
import com.ralledor.sdk.R
import com.ralledor.sdk.view.IconFontTextView
import kotlinx.coroutines.delay
import kotlin.system.exitProcess

/**
 * 账号注销确认弹窗：show() 展示确认 UI；
 * 用户点击注销按钮后调用 Core 执行注销，
 * 成功后提示"操作完成"并退出 App；
 * 失败则展示对应错误提示。
 */
internal object AccountDeletionDialog {

    /**
     * 展示账号注销确认弹窗。
     *
     * @param promise 用户主动关闭弹窗时 resolve；
     *                注销成功时（由内部流程）resolve
     */
    suspend fun show(promise: Promise<Unit>) {
        // Suspends for 100 ms before reading the current activity; the !! throws if no activity is
        // current at that moment.
        delay(100)
        val activity = ActivityUtil.getCurrentActivity()!!
        // The wrapper carries the SDK locale and dialog style; it inflates the layout and resolves
        // every toast string, so the messages match the dialog's language.
        val contextThemeWrapper = DialogUtil.createCommonThemeWrapper(activity)
        val dialogBuilder =
            AlertDialog.Builder(activity)
        val dialogView =
            LayoutInflater.from(contextThemeWrapper)
                .inflate(R.layout.account_deletion_dialog_notice, null, false)

        // The transparent window background lets the layout's own background show. Because both
        // cancel paths are disabled, only the close icon or a successful deletion closes the
        // dialog.
        val dialog = dialogBuilder.create().apply {
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            setView(dialogView, 0, 0, 0, 0)
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            show()
        }

        dialogView.findViewById<IconFontTextView>(R.id.common_close).setOnClickListener {
            DialogUtil.dismissDialog(activity, dialog)
            if (promise.state == PromiseState.PENDING) {
                promise.resolve(Unit)
            }
        }

        dialogView.findViewById<AppCompatButton>(R.id.account_deletion_quit).setOnClickListener {
            // If sdkCore is null the safe-call chain does nothing, so the tap has no effect. On
            // failure the dialog stays open, so the user can retry or close it.
            AdapterUtil.sdkCore?.accountDeletion()
                ?.then { onDeletionSucceeded(activity, contextThemeWrapper, dialog, promise) }
                ?.otherwise { e -> showDeletionFailure(contextThemeWrapper, e) }
        }
    }

    /**
     * 切换到主线程执行注销成功后的处理。
     */
    private fun onDeletionSucceeded(
        activity: Activity,
        contextThemeWrapper: ContextThemeWrapper,
        dialog: AlertDialog,
        promise: Promise<Unit>
    ) {
        // The result callback is not assumed to run on the main thread, so the toast and dismissal
        // are posted to the activity's UI thread.
        activity.runOnUiThread {
            completeDeletion(contextThemeWrapper, activity, dialog, promise)
        }
    }

    /**
     * 注销成功后的收尾操作：上报事件、提示完成、关闭对话框、resolve Promise，
     * 然后退出 App 进程。
     */
    private fun completeDeletion(
        contextThemeWrapper: ContextThemeWrapper,
        activity: Activity,
        dialog: AlertDialog,
        promise: Promise<Unit>
    ) {
        // A missing player or role id is logged as an empty string through orEmpty().
        AdapterUtil.trackingKit?.logEvent("sdkDeleteAccount", mapOf(
            "player_id" to AdapterUtil.sdkCore?.currentPlayer?.playerId.orEmpty(),
            "role_id" to AdapterUtil.getCurrentGameRole()?.roleId.orEmpty()
        ))
        ToastUtil.showL(contextThemeWrapper.getString(R.string.operation_completed))
        DialogUtil.dismissDialog(activity, dialog)
        if (promise.state == PromiseState.PENDING) {
            promise.resolve(Unit)
        }

        // 关闭 SDK 页面后退出进程
        AdapterUtil.exitSdkActivity()
        // This runs last, so the event, toast, dismissal request and promise resolution are all
        // issued before the process terminates.
        exitProcess(0)
    }

    /**
     * 根据账号注销异常类型展示对应的本地化错误提示。
     */
    private fun showDeletionFailure(
        contextThemeWrapper: ContextThemeWrapper,
        throwable: Throwable
    ) {
        // Each known deletion reason gets its own string; any other throwable, including unrelated
        // errors, falls through to the generic failure message.
        when (throwable) {
            is PlayerHaveSubsReason ->
                ToastUtil.showL(contextThemeWrapper.getString(R.string.deregister_fail_subs))
            is PlayerHaveRefdReason ->
                ToastUtil.showL(contextThemeWrapper.getString(R.string.deregister_fail_refd))
            is PlayerDeregisteredReason ->
                ToastUtil.showL(contextThemeWrapper.getString(R.string.deregister_fail_processing))
            else ->
                ToastUtil.showL(contextThemeWrapper.getString(R.string.deregister_fail_exception))
        }
    }
}
