/*
 * Wraps the task, its received files, the waiting task and this fragment in a
 * ReceiveRecordCallback and hands it, with the context, to database.recordDao.
 */
package com.cytebex.fonebackup.ui.fragment

import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.model.ReceiveResourcesEntity
import com.cytebex.fonebackup.model.TaskRecord
import kotlin.jvm.internal.Ref

/**
 * The ObjectRef holders are shared by reference, so the callback sees, and may replace, whatever
 * the caller's refs hold when it runs.
 */
internal suspend fun TransferFragment.saveReceivedTask(
    task: Ref.ObjectRef<TaskRecord>, files: Ref.ObjectRef<List<ReceiveResourcesEntity>>, waitTask: Ref.ObjectRef<TaskRecord>
): DataWrap<String>? = database.recordDao(context, ReceiveRecordCallback(task, files, waitTask, this@saveReceivedTask))
