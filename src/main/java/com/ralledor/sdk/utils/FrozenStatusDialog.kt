/*
 * Shows the common dialog for a frozen or unfrozen player status and settles the promise from the
 * user's choice. The message is formatted from frozenTime and frozenReason. The three callbacks
 * passed to DialogUtil.showCommonDialogDefault either open frozenUrl and reject, or settle by
 * status. Each path checks PENDING first, so only the first callback to run decides the result.
 */
package com.ralledor.sdk.utils

import androidx.appcompat.view.ContextThemeWrapper
import com.ralledor.core.entities.TipsStatus
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.R
import kotlinx.coroutines.delay

object FrozenStatusDialog {

    suspend fun show(status: TipsStatus, frozenTime: Int, frozenReason: String, frozenUrl: String, promise: Promise<Unit>) {
        // Delay 显示
        delay(200)

        val apiContext = ActivityUtil.getCurrentActivity()
        val dlgContext = DialogUtil.createCommonThemeWrapper(apiContext)
        val isFrozen = status == TipsStatus.FROZEN
        // With status FROZEN the texts are frozen_content and prompt. Any other status uses
        // unfrozen_content and warning.
        val message = dlgContext.getString(if (isFrozen) R.string.frozen_content else R.string.unfrozen_content, frozenTime, frozenReason)
        val title = dlgContext.getString(if (isFrozen) R.string.prompt else R.string.warning)
        val l = dlgContext.getString(R.string.frozen_button_text)
        val r = dlgContext.getString(R.string.unfrozen_button_text)
        DialogUtil.showCommonDialogDefault(title, message, l, r, { openUrlAndReject(frozenUrl, dlgContext, promise) }, { settleByStatus(promise, isFrozen) }, { settleByStatusOnClose(promise, isFrozen) }, isFrozen)
    }

    /**
     * For a frozen player this rejects with "Player is frozen". For any other status it resolves,
     * so the caller may continue.
     */
    private fun settleByStatus(promise: Promise<Unit>, isFrozen: Boolean) {
        if (promise.state == PromiseState.PENDING) {
            if (isFrozen) {
                promise.reject(Throwable("Player is frozen"))
            } else {
                promise.resolve(Unit)
            }
        }
    }

    private fun openUrlAndReject(url: String, themeWrapper: ContextThemeWrapper, promise: Promise<Unit>) {
        // Open frozen url
        if (url.isNotEmpty()) {
            WebUtils.openBrowser(themeWrapper, url)
        }
        if (promise.state == PromiseState.PENDING) {
            promise.reject(Throwable("Player is frozen"))
        }
    }

    private fun settleByStatusOnClose(promise: Promise<Unit>, isFrozen: Boolean) {
        if (promise.state == PromiseState.PENDING) {
            if (isFrozen) {
                promise.reject(Throwable("Player is frozen"))
            } else {
                promise.resolve(Unit)
            }
        }
    }

}
