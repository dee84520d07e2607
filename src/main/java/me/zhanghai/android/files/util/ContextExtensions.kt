// App helper: the Activity behind a Context (unwraps ContextWrappers), or null.
package me.zhanghai.android.files.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * Walks the baseContext chain, checking each wrapper for Activity before unwrapping it. The walk
 * stops at the first non-wrapper, so an application context gives null.
 */
val Context.activity: Activity?
    get() {
        var context: Context? = this
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }

/**
 * The JvmName annotations give both helpers distinct JVM names, so they don't clash with the
 * getActivity getter of the property above.
 */
@JvmName("getActivityOfReceiver")
fun Context.getActivity(): Activity? = activity

@JvmName("getActivityOf")
fun getActivity(context: Context): Activity? = context.activity
