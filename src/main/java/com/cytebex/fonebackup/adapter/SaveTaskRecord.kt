package com.cytebex.fonebackup.adapter

import com.cytebex.fonebackup.model.DataWrap
import kotlinx.coroutines.CoroutineScope

// Writes the task record at the given position back to the database.
internal class SaveTaskRecord(
    private val adapter: MessageAdapter,
    private val position: Int
) : suspend (CoroutineScope) -> DataWrap<String> {

    override suspend fun invoke(scope: CoroutineScope): DataWrap<String> {
        return adapter.database.recordDao(adapter.messageContext) {
            // The position is looked up when the block runs, not when this object is built.
            // The list is indexed when this runs, so later list changes alter which record gets
            // saved.
            updateTask(adapter.mTaskRecords[position])
            DataWrap.success("")
        }
    }
}
