/*
 * Suspend callback that receives a RecordDao, reads its task records and hands them to
 * DeleteDialogRunner.
 */
package com.cytebex.fonebackup.ui.activity

import android.content.res.Resources

import com.cytebex.fonebackup.db.RecordDao
import com.cytebex.fonebackup.model.DataWrap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LoadTasksRunner(
    private val activity: HistoryActivity,
    private val res: Resources
) : suspend (RecordDao) -> DataWrap<String> {
    override suspend operator fun invoke(dao: RecordDao): DataWrap<String> {
        val task = dao.taskRecord()
        // Launched on Main because it shows popups, and not awaited, so the empty success returns
        // at once.
        GlobalScope.launch(Dispatchers.Main) {
            DeleteDialogRunner(task, activity, res).run()
        }
        return DataWrap.success("")
    }
}
