/*
 * Picks the app language from a saved choice or else from the system locale, and applies a new
 * choice to the resources and saves it.
 */
package com.lanvitro.giroffo.util

import android.content.Context
import java.util.Locale

/**
 * The app's language: the one chosen last, else the system's.
 */
class LanguageHelper {
    companion object {
        // 简体中文
        const val TYPE_CN = "zh-CN"
        const val TYPE_EN = "en"
        // 繁體中文
        const val TYPE_CT = "zh-FT"
        private const val KEY = "language"
    }

    fun getLanguage(context: Context): String {
        val locale = context.resources.configuration.locale
        // zh_TW and zh_HK map to TYPE_CT, any other Chinese locale to TYPE_CN, and every other
        // language to TYPE_EN.
        val system = when {
            locale.language != "zh" -> TYPE_EN
            locale.country == "TW" || locale.country == "HK" -> TYPE_CT
            else -> TYPE_CN
        }
        // The system mapping is only the default; a saved choice wins.
        return SharedPreferenceUtil.getString(KEY, system)
    }

    /**
     * Applies and keeps one of the three languages; false for any other value.
     */
    fun changeLanguage(context: Context, language: String): Boolean {
        val locale = when (language) {
            TYPE_CN -> Locale.SIMPLIFIED_CHINESE
            TYPE_EN -> Locale.ENGLISH
            TYPE_CT -> Locale.TRADITIONAL_CHINESE
            else -> return false
        }
        // Both the given context's resources and the application's are updated, so the screen and
        // app-level lookups use the same locale.
        for (res in listOf(context.resources, context.applicationContext.resources)) {
            val config = res.configuration
            config.setLocale(locale)
            res.updateConfiguration(config, res.displayMetrics)
        }
        // Saved only after a known value has been applied.
        SharedPreferenceUtil.putString(KEY, language)
        return true
    }
}
