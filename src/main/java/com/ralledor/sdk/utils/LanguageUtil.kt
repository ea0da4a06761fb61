/*
 * Builds locale-adjusted contexts for the app's language setting. attachBaseContext reads
 * AdapterUtil.currentLanguage through getCurrentLocale. It wraps the given context in a copy whose
 * configuration holds only that locale. getSystemLanguage and getLocaleByLanguage convert between
 * the default locale and a language-country string.
 */
package com.ralledor.sdk.utils

import android.content.Context
import android.content.res.Configuration
import android.os.LocaleList
import android.text.TextUtils
import com.ralledor.core.globals.Language
import com.ralledor.core.logging.mdebug
import java.util.Locale

/**
 * 语言工具类
 */
object LanguageUtil {

    private const val TAG = "LanguageUtil"

    /**
     * Copies the configuration first, so the passed context keeps its own locale. The returned
     * context is a new one with a single-entry locale list.
     */
    private fun updateResources(context: Context, locale: Locale): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLocales(LocaleList(locale))
        return context.createConfigurationContext(configuration)
    }

    fun attachBaseContext(context: Context): Context {
        return updateResources(context, getCurrentLocale())
    }

    /**
     * Named languages get fixed locales: Traditional Chinese uses Taiwan, and Indonesian uses the
     * code in with country ID. Any other value becomes a language-only Locale built from its lang
     * field.
     */
    fun getCurrentLocale(): Locale {
        val currentLanguage = AdapterUtil.currentLanguage
        val lang = currentLanguage.lang
        return when (currentLanguage) {
            Language.CHINESE_SIMPLIFIED -> Locale.SIMPLIFIED_CHINESE
            Language.CHINESE_TRADITIONAL -> Locale.TAIWAN
            Language.ENGLISH -> Locale.US
            Language.RUSSIAN -> Locale("ru")
            Language.INDONESIAN -> {
                mdebug("$TAG -> getCurrentLocale: Indonesian")
                Locale("in", "ID")
            }
            else -> Locale(lang)
        }
    }

    /**
     * 判断语言
     */
    fun getLocaleByLanguage(language: String): Locale {
        var locale: Locale = Locale.getDefault()
        if (TextUtils.isEmpty(language)) return locale
        val zh = Locale.SIMPLIFIED_CHINESE
        // Only exact zh-CN or en-US strings match. For example, en-GB or zh falls through and
        // keeps the default locale. An empty string returns the default without logging.
        locale = if (language == zh.language + "-" + zh.country) {
            zh
        } else {
            val en = Locale.US
            if (language == en.language + "-" + en.country) {
                en
            } else {
                locale
            }
        }
        mdebug("$TAG -> getLocaleByLanguage: ${locale.displayLanguage}")
        return locale
    }

    /**
     * 得到系统locale
     */
    fun getSystemLanguage(): String {
        // Gives the form that getLocaleByLanguage parses, such as zh-CN. A default locale with no
        // country yields a trailing dash, as in en-.
        val language = Locale.getDefault().language
        val country = Locale.getDefault().country
        return "$language-$country"
    }

    private fun updateResources(context: Context, language: String): Context {
        val resources = context.resources
        val locale = Locale(language, context.resources.configuration.locale.country)
        val configuration = resources.configuration
        configuration.setLocale(locale)
        configuration.setLocales(LocaleList(locale))
        return context.createConfigurationContext(configuration)
    }

}
