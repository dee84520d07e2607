/*
 * Saves the adapter's most recent task record through the DAO, then reports success with an empty
 * string payload.
 */
package com.cytebex.fonebackup.adapter

import com.cytebex.fonebackup.db.RecordDao
import com.cytebex.fonebackup.model.DataWrap

suspend fun MessageAdapter.cancelTaskRecord(recordDao: RecordDao) : DataWrap<String>{

    val taskRecord=mTaskRecords.last()
    recordDao.updateTask(taskRecord)
    return DataWrap.success("")
}
