package com.cytebex.fonebackup.ui.fragment

import com.cytebex.fonebackup.db.RecordDao
import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.model.Message
import com.cytebex.fonebackup.model.ReceiveResourcesEntity
import com.cytebex.fonebackup.model.TaskRecord
import kotlin.jvm.internal.Ref

/**
 * Stores an accepted incoming task with its files, then puts the first
 * received task still waiting (state 3) into waitTask for the badge.
 */
class ReceiveRecordCallback(
    private val task: Ref.ObjectRef<TaskRecord>,
    private val files: Ref.ObjectRef<List<ReceiveResourcesEntity>>,
    private val waitTask: Ref.ObjectRef<TaskRecord>,
    private val fragment: TransferFragment,
) : suspend (RecordDao) -> DataWrap<String> {
    override suspend fun invoke(dao: RecordDao): DataWrap<String> {
        dao.insertTask(task.element)
        files.element.forEach { it.resourceId = null; it.taskParentId = task.element.taskParentId }
        dao.insertResources(files.element)
        fragment.taskQueueList = dao.taskRecord()
        waitTask.element = fragment.taskQueueList.firstOrNull { it.from == Message.OTHER && it.state == 3 }
        return DataWrap.success("")
    }
}
