/*
 * Starts the delete-dialog flow by giving the activity database's recordDao call a LoadTasksRunner
 * as its callback.
 */
package com.cytebex.fonebackup.ui.activity

import android.content.res.Resources

class RecordQueryRunner(
    private val activity: HistoryActivity,
    private val res: Resources
) {
    suspend fun run() = activity.database.recordDao(activity.context, LoadTasksRunner(activity, res))
}
