/*
 * Using a DAO supplied by the caller, saves the clicked task record, then announces the
 * receive-stop command on the "ioSState" bus.
 */
package com.cytebex.fonebackup.adapter

import com.cytebex.fonebackup.db.RecordDao
import com.cytebex.fonebackup.model.AMCommandType
import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.model.TaskRecordWithReceive
import com.jeremyliao.liveeventbus.LiveEventBus

internal class StopTaskRecordBlock(
    private val clickedItem: TaskRecordWithReceive
) {
    suspend operator fun invoke(dao: RecordDao): DataWrap<String> {
        dao.updateTask(clickedItem.taskRecord)
        LiveEventBus.get("ioSState", Int::class.java)
            .post(AMCommandType.AMCommandReceiveStopTask.value)
        // No DAO failure is caught here; it propagates to the caller.
        return DataWrap.success("")
    }
}
