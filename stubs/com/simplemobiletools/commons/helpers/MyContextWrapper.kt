// Stands in for Simple-Commons' MyContextWrapper (com.simplemobiletools.commons.helpers): a Context with another language.
package com.simplemobiletools.commons.helpers

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

class MyContextWrapper(context: Context) : ContextWrapper(context) {

    // language is "en" or "language_COUNTRY" such as "zh_TW".
    fun wrap(context: Context, language: String): ContextWrapper {
        val parts = language.split("_")
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale(parts[0], parts.getOrElse(1) { "" }))
        return MyContextWrapper(context.createConfigurationContext(config))
    }
}
