/*
 * Sends error and info messages to logcat under a default or given tag, but only while a
 * process-wide flag is on; it starts off.
 */
package com.cytebex.fonebackup.utils

import android.util.Log

/**
 * Logcat wrapper; nothing is written until setIsLog(true).
 */
object LogUtil {
    private const val TAG = "FoneBackup"
    private var isLog = false

    @JvmStatic
    fun setIsLog(enabled: Boolean) {
        isLog = enabled
    }

    @JvmStatic
    fun e(msg: String?) = e(TAG, msg)

    @JvmStatic
    fun e(tag: String, msg: String?) {
        // A null msg is logged as the text "null".
        if (isLog) Log.e(tag, msg.toString())
    }

    @JvmStatic
    fun i(msg: String?) = i(TAG, msg)

    @JvmStatic
    fun i(tag: String, msg: String?) {
        if (isLog) Log.i(tag, msg.toString())
    }
}
