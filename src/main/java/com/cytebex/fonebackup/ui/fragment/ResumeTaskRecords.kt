/*
 * Undoes the pause: inside a recordDao block on the fragment's database, each task record in state
 * 6 is set back to state 3 and saved with updateTask, while records in other states stay
 * untouched, then the resume command value is posted on the "controlState" bus.
 */
package com.cytebex.fonebackup.ui.fragment

import com.cytebex.fonebackup.model.AMCommandType
import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.utils.LogUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope

/**
 * Moves paused task records (state 6) back to state 3 and signals resume.
 */
internal class ResumeTaskRecords(private val fragment: TransferFragment) {

    suspend operator fun invoke(scope: CoroutineScope): DataWrap<String> {
        return fragment.database.recordDao(fragment.context) {
            val taskRecord = taskRecord()
            taskRecord.forEach {
                when (it.state) {
                    6 -> {
                        it.state = 3
                        updateTask(it)
                        LogUtil.e("更新了传输中的任务状态")
                    }
                }
            }
            // Sent even when no record was in state 6, just as the pause step always posts.
            LiveEventBus.get("controlState", Int::class.java)
                .post(AMCommandType.AMCommandReceiveResumeTask.value)
            return@recordDao DataWrap.success("")
        }
    }
}
