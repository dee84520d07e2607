package com.cytebex.fonebackup.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One transfer task with a peer device. Its files are the Records and ReceiveResourcesEntity rows
 * with the same taskParentId. from is Message.SELF (sent) or Message.OTHER (received).
 * state: 0 running/done, 3 waiting/transferring, 4 success, 5 failed, 6 paused, 7 cancelled.
 */
@Entity
data class TaskRecord(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    var taskParentId: Long = 0,
    @ColumnInfo(name = "fromType") var from: Int = Message.SELF,
    var path: String = "",
    var date: Long = System.currentTimeMillis(),
    var deviceName: String = "",
    var deviceUuid: String? = null,
    var count: Int = 0,
    var duration: Long = 0,
    var state: Int = 0
)
