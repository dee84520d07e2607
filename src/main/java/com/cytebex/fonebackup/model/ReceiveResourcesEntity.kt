package com.cytebex.fonebackup.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One file of a task as announced to the peer (JSON) and stored with the task. id is the sender's
 * record id, type an AMFileModelType value.
 */
@Entity
data class ReceiveResourcesEntity(
    @PrimaryKey(autoGenerate = true) var resourceId: Long?,
    var taskParentId: Long,
    var type: Int,
    var size: Long,
    var id: String,
    var isFinish: Boolean,
    var name: String,
    var recordName: String
)
