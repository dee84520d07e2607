// Stands in for Simple-Commons' BaseConfig (com.simplemobiletools.commons.helpers): settings kept in SharedPreferences.
package com.simplemobiletools.commons.helpers

import android.content.Context

class BaseConfig(context: Context) {
    private val prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE)

    var useEnglish: Boolean
        get() = prefs.getBoolean("use_english", false)
        set(value) = prefs.edit().putBoolean("use_english", value).apply()
}
