/*
 * Reads and writes ints, booleans and strings in one private preferences file, reached through
 * XUtil's application context.
 */
package com.cytebex.fonebackup.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's SharedPreferences; needs XUtil.initialize(app) first. Missing keys read as 0, false or "".
 */
object SpUtil {
    /**
     * It is fetched on every access and never cached, so the object may load before
     * XUtil.initialize. Only calls made before that run fail.
     */
    private val sp: SharedPreferences
        get() = XUtil.getContext().getSharedPreferences("fonetool", Context.MODE_PRIVATE)

    @JvmStatic
    fun getInt(key: String): Int = sp.getInt(key, 0)

    /**
     * apply() writes to disk asynchronously, but a get that follows in the same process already
     * sees the new value.
     */
    @JvmStatic
    fun setInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    @JvmStatic
    fun getBoolean(key: String): Boolean = sp.getBoolean(key, false)

    @JvmStatic
    fun setBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    @JvmStatic
    fun getString(key: String): String = sp.getString(key, "") ?: ""

    @JvmStatic
    fun setString(key: String, value: String) = sp.edit().putString(key, value).apply()
}
