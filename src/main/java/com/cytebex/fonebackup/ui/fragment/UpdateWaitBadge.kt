/*
 * Runs a BadgeCountUpdate for this fragment with the task record held in the reference.
 */
package com.cytebex.fonebackup.ui.fragment

import com.cytebex.fonebackup.model.TaskRecord
import kotlin.jvm.internal.Ref

suspend fun TransferFragment.updateWaitBadge(waitTask: Ref.ObjectRef<TaskRecord>) = BadgeCountUpdate(this, waitTask.element).run()
