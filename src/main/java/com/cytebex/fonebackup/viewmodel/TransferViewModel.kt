/*
 * Serves transfer-task history to the UI and renames stored records. Each query passes a block to
 * dataSource.recordDao that builds a DataWrap, and returns the result through async or
 * asyncWithWrap. The queries map a record's state the same way: 4 becomes SuccessState and any
 * other value becomes FaildState. deviceRecord is a plain mutable list that callers fill and trim
 * by index.
 */
package com.cytebex.fonebackup.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import com.cytebex.fonebackup.io.state.FaildState
import com.cytebex.fonebackup.io.state.State
import com.cytebex.fonebackup.io.state.SuccessState
import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.model.TaskRecord
import com.cytebex.fonebackup.repository.DataBaseDataSource
import com.cytebex.fonebackup.repository.StorageDataSource
import com.cytebex.fonebackup.utils.LogUtil

class TransferViewModel : AppViewModel() {
    /**
     * Built on first access, so the data source is only created once a query actually runs.
     */
    val dataSource by lazy {
        DataBaseDataSource()
    }

    val storageDataSource by lazy {
        StorageDataSource()
    }
    // One task row per peer device, as shown by HistoryActivity.
    val deviceRecord = ArrayList<TaskRecord>()

    fun deleteDeviceRecord(position: Int) {
        // Position must be within 0 until size, or removeAt throws IndexOutOfBoundsException.
        deviceRecord.removeAt(position)
    }
    fun history(context: Context?): LiveData<List<Pair<TaskRecord, State>>> = async {
        // Unwraps the DataWrap itself: null data gives an empty list, so a record with state 4
        // pairs with SuccessState and one with state 3 pairs with FaildState.
        dataSource.recordDao(context) { DataWrap.success(taskRecord().map { Pair(it, if (it.state == 4) SuccessState() else FaildState()) }) }.data ?: emptyList()
    }


    /**
     * Gives the same pairs as history but leaves the result to asyncWithWrap instead of unwrapping
     * it here.
     */
    fun typeHistories(context: Context?) = asyncWithWrap {
        dataSource.recordDao(context) {
            DataWrap.success(
                taskRecord().map {
                    // only state 4 counts as success
                    val state: State = when (it.state) {
                        4 -> {
                            SuccessState()
                        }
                        else -> {
                            FaildState()
                        }
                    }
                    Pair(it, state)
                }
            )
        }

    }

    fun allTask(context: Context?) = asyncWithWrap {
        dataSource.recordDao(context) {
            DataWrap.success(taskRecord())
        }
    }

    /**
     * The uuid goes straight to the DAO query with no check, so an unknown uuid yields whatever
     * that query returns.
     */
    fun uuidTask(context: Context?,uuid:String) = asyncWithWrap {
        dataSource.recordDao(context) {
            DataWrap.success(uuidTaskRecordWithReceive(uuid))
        }
    }

    fun historyItem(context: Context?, id: Long) = asyncWithWrap {
        dataSource.recordDao(context) {
            LogUtil.e("开始查询当前记录的任务")
            val taskRecordWithReceive = taskRecordWithReceiveFromId(id)
            // No record for id, or one with no resources, logs null and still gives a result.
            LogUtil.e("获取到当前id 的记录 taskid"+taskRecordWithReceive?.resources?.firstOrNull()?.isFinish+"taskid"+taskRecordWithReceive?.taskRecord?.taskParentId)

            // Same mapping as typeHistories: state 4 becomes SuccessState and every other value,
            // or no record, becomes FaildState.
            val state: State = when (taskRecordWithReceive?.taskRecord?.state) {
                4 -> {
                    SuccessState()
                }
                else -> {
                    FaildState()
                }
            }
            DataWrap.success(Pair(taskRecordWithReceive, state))
        }
    }

    fun update(record: Record?) {

    }

    fun clear(context: Context?) {

    }

    fun rename(context: Context?, record: Record?) = asyncWithWrap {
        val path = record?.path
        // The storage update runs before the database block, and a null record passes a null path
        // through.
        storageDataSource.updateStorage(context, path)
        dataSource.recordDao(context) {
            update(record)
            // The value is fixed at 0, so callers learn only that the block finished.
            DataWrap.success(0)
        }
    }

}
