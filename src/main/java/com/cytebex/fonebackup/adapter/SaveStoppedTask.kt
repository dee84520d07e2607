package com.cytebex.fonebackup.adapter

import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.model.TaskRecord
import kotlinx.coroutines.CoroutineScope

/**
 * Saves a stopped task through cancelTaskRecord, which writes the adapter's newest task (the one a
 * stop can reach while it runs).
 */
internal class SaveStoppedTask(
    private val adapter: MessageAdapter,
    taskRecord: TaskRecord
) : suspend (CoroutineScope) -> DataWrap<String> {
    override suspend fun invoke(scope: CoroutineScope): DataWrap<String> =
        adapter.database.recordDao(adapter.messageContext) { adapter.cancelTaskRecord(this) }
}
