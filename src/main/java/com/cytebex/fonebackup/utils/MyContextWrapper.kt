/*
 * Builds a context whose resources resolve in a chosen language, and also makes that locale the
 * process default.
 */
package com.cytebex.fonebackup.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

class MyContextWrapper(base: Context) : ContextWrapper(base) {
    /**
     * A context whose resources use language ("en", "de", "zh_TW", ...).
     */
    fun wrap(context: Context, language: String): ContextWrapper {
        // "zh_TW" splits into language "zh" and country "TW". A value with no underscore is used
        // whole as the language.
        val parts = language.split("_")
        val locale = if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(language)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return ContextWrapper(context.createConfigurationContext(config))
    }
}
