/*
 * Pairs a TaskRecord with the ReceiveResourcesEntity rows whose taskParentId equals its own,
 * loaded by Room.
 */
package com.cytebex.fonebackup.model

import androidx.room.Embedded
import androidx.room.Relation

data class TaskRecordWithReceive(
    @Embedded val taskRecord: TaskRecord,
    @Relation(parentColumn = "taskParentId", entityColumn = "taskParentId")
    val resources: List<ReceiveResourcesEntity>?
)
