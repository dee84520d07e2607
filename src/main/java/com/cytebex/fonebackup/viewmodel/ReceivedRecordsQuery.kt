/*
 * Fetches the records whose source is Message.OTHER through the given RecordDao, keeps the list in
 * the shared reference and returns it as a success.
 */
package com.cytebex.fonebackup.viewmodel

import com.cytebex.fonebackup.db.RecordDao
import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.model.Message
import com.cytebex.fonebackup.model.Record
import kotlin.jvm.internal.Ref

class ReceivedRecordsQuery(private val record: Ref.ObjectRef<List<Record>>) :
    suspend (RecordDao) -> DataWrap<List<Record>> {
    override suspend fun invoke(dao: RecordDao): DataWrap<List<Record>> {
        // Writing through the Ref lets whoever holds it read the same list afterwards.
        record.element = dao.recordsFrom(Message.OTHER)
        return DataWrap.success(record.element)
    }

}
