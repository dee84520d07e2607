/*
 * Pauses transfers: inside a recordDao block on the fragment's database, each task record in state
 * 3 is set to state 6 and saved with updateTask, then the pause command value is posted on the
 * "controlState" bus.
 */
package com.cytebex.fonebackup.ui.fragment

import com.cytebex.fonebackup.model.AMCommandType
import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.utils.LogUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope

/**
 * Moves running task records (state 3) to state 6 and signals pause.
 */
internal class PauseTaskRecords(private val fragment: TransferFragment) {
    suspend operator fun invoke(scope: CoroutineScope): DataWrap<String> {
        return fragment.database.recordDao(fragment.context) {
            val taskRecord = taskRecord()
            taskRecord.forEach {
                when (it.state) {
                    3 -> {
                        it.state = 6
                        updateTask(it)
                        LogUtil.e("更新了传输中的任务状态")
                    }
                }
            }
            // Posted after the loop whether or not any record changed, so an empty record list
            // still sends pause.
            LiveEventBus.get("controlState", Int::class.java)
                .post(AMCommandType.AMCommandSendPauseTask.value)
            return@recordDao DataWrap.success("")
        }
    }
}
