/*
 * After a 200 ms delay, shows a common dialog whose content embeds the given message. Its one
 * labelled button calls AdapterUtil.exitSdkActivity and then ends the process, and no promise is
 * involved.
 */
package com.ralledor.sdk.utils

import com.ralledor.sdk.R
import kotlinx.coroutines.delay
import kotlin.system.exitProcess

object IntegrityWarningDialog {

    suspend fun show(message: String) {
        // Delay 显示
        delay(200)

        val apiContext = ActivityUtil.getCurrentActivity()
        val dlgContext = DialogUtil.createCommonThemeWrapper(apiContext)
        val title = dlgContext.getString(R.string.prompt)
        val content = dlgContext.getString(R.string.integrity_warning_content, message)
        val exit = dlgContext.getString(R.string.unfrozen_button_text)
        DialogUtil.showCommonDialogDefault(title, content, exit, "", { exitSdkAndHalt() }, null, null, true, false)
    }

    private fun exitSdkAndHalt() {
        AdapterUtil.exitSdkActivity()
        exitProcess(0)
    }

}
