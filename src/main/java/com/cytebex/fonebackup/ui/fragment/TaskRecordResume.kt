package com.cytebex.fonebackup.ui.fragment

import com.cytebex.fonebackup.model.AMCommandType
import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.utils.LogUtil
import com.jeremyliao.liveeventbus.LiveEventBus

internal class TaskRecordResume(private val fragment: TransferFragment) {
    suspend operator fun invoke(): DataWrap<String> {
        return fragment.database.recordDao(fragment.context) {
            for (value in taskRecord()) {
                // Paused tasks (6) go back to running (3)
                if (value.state == 6) {
                    value.state = 3
                    updateTask(value)
                    LogUtil.e("更新了传输中的任务状态")
                }
            }
            // Posted only after every paused task is saved as running, so listeners of the resume
            // command never see a task left in state 6.
            LiveEventBus.get("controlState",Int::class.java).post(AMCommandType.AMCommandSendResumeTask.value)
            // The payload is empty; callers only need the success result.
            DataWrap.success("")
        }
    }
}

/** Resumes the paused tasks before a new send and tells the peer. */
internal suspend fun waitTaskResume(fragment: TransferFragment) {
    TaskRecordResume(fragment)()
    fragment.writeCommand(AMCommandType.AMCommandSendResumeTask.value)
}
