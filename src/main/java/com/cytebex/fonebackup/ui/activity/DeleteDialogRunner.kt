/*
 * Picks which confirmation popup to show for a list of task records, using the activity's context
 * and string resources; only the delete prompt passes its answer on to DeleteAlertCallback.
 */
package com.cytebex.fonebackup.ui.activity

import android.content.res.Resources

import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.TaskRecord
import com.cytebex.fonebackup.view.CacheDialog
import com.cytebex.fonebackup.view.ClearHistoryDialog

class DeleteDialogRunner(
    private val task: List<TaskRecord>,
    private val activity: HistoryActivity,
    private val res: Resources
) {
    suspend fun run() {
        // Any record in state 3 or 6 switches to the warning dialog, which gets no confirm
        // handler; an empty list has no such record, so it gets the delete prompt.
        val hasActive = task.any { it.state == 3 || it.state == 6 }
        with(activity.context!!) {
            if (hasActive) {
                val message = res.getString(R.string.RuningDeleteMessage)
                val cacheDialog = CacheDialog(this, message, null, RunningDeleteCallback)
                cacheDialog.showPopupWindow()
            } else {
                val message = res.getString(R.string.DeleteAlertMessage)
                val clearDialog = ClearHistoryDialog(this, message, DeleteAlertCallback(activity))
                clearDialog.showPopupWindow()
            }
        }
    }
}
