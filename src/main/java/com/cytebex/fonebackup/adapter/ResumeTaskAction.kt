/*
 * Saves the clicked item's task record through the adapter's record DAO, then posts the
 * receive-resume command code on the "ioSState" bus and returns an empty success.
 */
package com.cytebex.fonebackup.adapter

import com.cytebex.fonebackup.model.AMCommandType
import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.model.TaskRecordWithReceive
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope

internal class ResumeTaskAction(
    private val adapter: MessageTestAdapter,
    private val clickedItem: TaskRecordWithReceive
) {
    suspend operator fun invoke(scope: CoroutineScope): DataWrap<String> {
        return adapter.database.recordDao(adapter.context) {
            // The record is written as it stands, so any state change must be applied before
            // invoking this.
            updateTask(clickedItem.taskRecord)
            LiveEventBus.get("ioSState", Int::class.java)
                .post(AMCommandType.AMCommandReceiveResumeTask.value)
            DataWrap.success("")
        }
    }
}
