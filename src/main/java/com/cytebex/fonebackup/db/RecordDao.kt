/*
 * Room queries and writes for the Record, TaskRecord and ReceiveResourcesEntity tables, all
 * suspending so they run off the main thread. A Record row links to its task through parentId
 * matching TaskRecord.taskParentId. The two concrete update helpers wrap the generated calls.
 */
package com.cytebex.fonebackup.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.model.ReceiveResourcesEntity
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.model.TaskRecord
import com.cytebex.fonebackup.model.TaskRecordWithReceive

@Dao
abstract class RecordDao {
    @Query("SELECT * FROM Record")
    abstract suspend fun records(): List<Record>

    /** The records of the tasks whose direction is from (Message.SELF or Message.OTHER). */
    @Query("SELECT * FROM Record WHERE parentId IN (SELECT taskParentId FROM TaskRecord WHERE fromType = :from)")
    abstract suspend fun recordsFrom(from: Int): List<Record>

    /**
     * Returns every record whose parentId equals the given task's taskParentId, or an empty list
     * when there are none.
     */
    @Query("SELECT * FROM Record WHERE parentId = :parentId")
    abstract suspend fun getRecordsByParentId(parentId: Long): List<Record>

    @Query("SELECT * FROM TaskRecord")
    abstract suspend fun taskRecord(): List<TaskRecord>

    @Transaction
    @Query("SELECT * FROM TaskRecord WHERE deviceUuid = :uuid")
    abstract suspend fun uuidTaskRecordWithReceive(uuid: String): List<TaskRecordWithReceive>

    /** id is the task's taskParentId. */
    @Transaction
    @Query("SELECT * FROM TaskRecord WHERE taskParentId = :id LIMIT 1")
    abstract suspend fun taskRecordWithReceiveFromId(id: Long): TaskRecordWithReceive?

    @Insert
    abstract suspend fun insertTask(task: TaskRecord): Long

    /**
     * Each list element becomes one row.
     */
    @Insert
    abstract suspend fun insertRecords(records: List<Record>)

    @Insert
    abstract suspend fun insertResources(resources: List<ReceiveResourcesEntity>)

    @Update
    abstract suspend fun updateTask(task: TaskRecord)

    @Update
    abstract suspend fun updateRecord(record: Record)

    @Update
    abstract suspend fun updateResource(resource: ReceiveResourcesEntity)

    /**
     * Deletes by primary key. A task that is not in the table changes nothing.
     */
    @Delete
    abstract suspend fun clearOneTaskRecord(task: TaskRecord)

    @Delete
    abstract suspend fun clearTaskRecord(tasks: List<TaskRecord>)

    @Delete
    abstract suspend fun clearRecord(records: List<Record>)

    /** Saves the task; returns a result so it can end a recordDao { } block. */
    suspend fun update(task: TaskRecord): DataWrap<String> {
        updateTask(task)
        return DataWrap.success("")
    }

    /**
     * A null record is skipped instead of being passed to Room.
     */
    suspend fun update(record: Record?) {
        if (record != null) updateRecord(record)
    }
}
