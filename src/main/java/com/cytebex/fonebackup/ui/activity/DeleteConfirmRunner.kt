/*
 * Holds a HistoryActivity and, on run(), clears all of its records through clearAllRecords,
 * returning that DataWrap.
 */
package com.cytebex.fonebackup.ui.activity

class DeleteConfirmRunner(private val activity: HistoryActivity) {
    suspend fun run() = activity.clearAllRecords()
}
