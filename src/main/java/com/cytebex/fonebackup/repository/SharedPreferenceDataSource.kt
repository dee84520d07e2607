/*
 * Runs caller blocks against private SharedPreferences files. Reads run the block on the named
 * file. Writes run the block on an editor and then commit it. A null context, preferences object
 * or editor skips the block without an error.
 */
package com.cytebex.fonebackup.repository

import android.content.Context
import android.content.SharedPreferences

class SharedPreferenceDataSource : DataSource {

    fun readPreference(context: Context?, name: String, action: SharedPreferences.() -> Unit) {
        if(context == null) return
        val shared = context.getSharedPreferences(name, Context.MODE_PRIVATE) ?: return
        shared.action()
    }

    fun writePreference(context: Context?, name: String, action: SharedPreferences.Editor.() -> Unit) {
        val shared = context?.getSharedPreferences(name, Context.MODE_PRIVATE)
        writePreference(shared, action)
    }

    fun writePreference(shared: SharedPreferences?, action: SharedPreferences.Editor.() -> Unit) {
        if(shared == null) return
        val editor = shared.edit() ?: return
        editor.action()
        // commit() writes synchronously, and its boolean success result is discarded.
        editor.commit()
    }
}
