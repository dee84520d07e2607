/*
 * Turns transfer service state reports into LiveEventBus events: a progress report becomes a
 * percentage posted on currentProgress, while success and failure reports are both forwarded on
 * successState. Progress comes from shared counters in GlobalConstant, where processSize counts
 * down the amount still to send and oldProcess keeps the last raw report, so each call depends on
 * the one before it.
 */
package com.cytebex.fonebackup.ui.fragment

import com.cytebex.fonebackup.common.GlobalConstant
import com.cytebex.fonebackup.io.state.FaildState
import com.cytebex.fonebackup.io.state.ProcessState
import com.cytebex.fonebackup.io.state.State
import com.cytebex.fonebackup.io.state.SuccessState
import com.cytebex.fonebackup.utils.LogUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlin.math.abs

internal class TransferServiceStateHandler(val fragment: TransferFragment) : (State) -> Unit{
    override fun invoke(state: State) {
        when (state) {
            is ProcessState -> {
                val taskSize = GlobalConstant.currentSize
                // Reports beyond the task's total size are dropped.
                if(state.process > GlobalConstant.currentSize){
                    return
                }
                // A report equal to the previous one adds nothing and is skipped.
                if(abs(GlobalConstant.oldProcess - state.process) <= 0){
                    return
                }
                var currProcess: Long
                // A smaller value than the last one means the counter restarted
                currProcess = if(state.process < GlobalConstant.oldProcess){
                    state.process
                }else{
                    abs(GlobalConstant.oldProcess - state.process)
                }
                GlobalConstant.processSize -= currProcess
                // Example: with taskSize 1000, processSize 1000 and oldProcess 0, a report of 300
                // leaves processSize at 700 and gives progress 30; a following report of 100
                // counts as 100, which gives 40.
                val progress =
                    (100 - GlobalConstant.processSize / taskSize.toFloat() * 100).toInt()
                GlobalConstant.oldProcess = state.process
                if (progress > 100) {
                    return
                }
                LiveEventBus.get("currentProgress", Int::class.java).post(progress)
            }
            is SuccessState -> {
                LogUtil.e("发送完成状态")
                LiveEventBus.get("successState", State::class.java).post(state)
                LogUtil.e("发送完成状态===============${fragment.currentFilePosition}")
            }
            is FaildState -> {
                // A file that could not be sent ends too: it counts towards the task's files.
                LiveEventBus.get("successState", State::class.java).post(state)
            }
            else -> {

            }
        }
    }

}
