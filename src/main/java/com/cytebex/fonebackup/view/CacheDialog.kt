package com.cytebex.fonebackup.view

import android.content.Context
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.TaskRecord

/**
 * Without a message it asks to clear the app's cache and clears it on OK; with one it asks that
 * question instead, titled with the task's file when a task is given.
 */
class CacheDialog(context: Context, message: String?, taskRecord: TaskRecord?, action: (Boolean) -> Unit) :
    ConfirmDialog(context, taskRecord?.path?.substringAfterLast('/'), message ?: context.getString(R.string.ClearCacheMessage), action) {
    private val clearCache = message == null

    override fun onConfirm(): Boolean {
        if (clearCache) context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        return true
    }
}
