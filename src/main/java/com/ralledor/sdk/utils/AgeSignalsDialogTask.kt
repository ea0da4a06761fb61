package com.ralledor.sdk.utils

import com.ralledor.core.utils.Promise
import com.ralledor.sdk.R
import kotlinx.coroutines.delay

/**
 * Waits 200 ms, then shows the age-signals dialog on the current activity. The promise is resolved
 * from the positive button, the only one shown, and rejected if the dialog cannot be shown.
 */
internal suspend fun showAgeSignalsDialog(state:Int, availableText:String, promise: Promise<Unit>){
    delay(200)
    val activity =
        ActivityUtil.currentActivity
    val activityContext = DialogUtil.createCommonThemeWrapper(activity)
    val messageBuilder = StringBuilder()

    // State 1 is the only case that uses availableText. States 2 to 4 share one message, and any
    // other state gets the service-error text. The raw state is always appended, for example "
    // (3)".
    when (state) {
        1 -> {
            messageBuilder.append(
                activityContext.getString(
                    R.string.age_signals_will_available,
                    availableText
                )
            )
            messageBuilder.append(" (").append(state).append(")")
        }
        2,
        3,
        4 -> {
            messageBuilder.append(activityContext.getString(R.string.age_signals_supervised))
            messageBuilder.append(" (").append(state).append(")")
        }
        else -> {
            messageBuilder.append(activityContext.getString(R.string.age_signals_google_service_error))
            messageBuilder.append(" (").append(state).append(")")
        }
    }

    DialogUtil.showCommonDialogDefault(
        activityContext.getString(R.string.prompt),
        messageBuilder.toString(),
        activityContext.getString(R.string.unfrozen_button_text),"",
        onPositive = {
            promise.resolve(Unit)
        }, onError = { promise.reject(Throwable("Error showing dialog")) }, isShowNegativeButton = false
    )

}
