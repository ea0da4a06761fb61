/*
 * Switches the language of a context's resources. The public wrap turns a language code into a
 * Locale, and the private overload edits the context's configuration and returns a plain wrapper
 * around that same context.
 */
package com.ralledor.sdk.utils

import android.content.Context
import android.content.ContextWrapper
import android.os.LocaleList
import com.ralledor.core.logging.mdebug
import java.util.Locale

class ContextWrapperUtil(base: Context) : ContextWrapper(base) {
    companion object {

        fun wrap(context: Context, language: String): ContextWrapper {
            mdebug("ContextWrapperUtil wrap $language")
            var contextWrapper: ContextWrapper
            // Only "tw" is special-cased, to Locale.TAIWAN. Any other code keeps the current
            // country, so "en" on a device whose locale is de_DE gives en_DE.
            if (language == "tw") {
                contextWrapper = wrap(context, Locale.TAIWAN)
            } else {
                contextWrapper = wrap(
                    context,
                    Locale(
                        language,
                        context.resources.configuration.locale.country
                    )
                )
            }
            return contextWrapper
        }

        /**
         * @param newLocale 需要切换的语言
         */
        private fun wrap(context: Context, newLocale: Locale): ContextWrapper {
            val configuration = context.resources.configuration
            LocaleList.setDefault(configuration.locales)
            configuration.setLocales(configuration.locales)
            configuration.setLocale(newLocale)
            val contextWrapper = ContextWrapper(context)
            // The edited configuration is pushed into the passed context's own Resources. The new
            // locale therefore shows through the original context as well, and the returned
            // wrapper reads those same resources.
            context.resources.updateConfiguration(
                configuration,
                context.resources.displayMetrics
            )
            contextWrapper.resources.flushLayoutCache()
            return contextWrapper
        }
    }
}
