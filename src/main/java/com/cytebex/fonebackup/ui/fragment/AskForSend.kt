/*
 * Starts a send through the transfer fragment. If a queued task is waiting, it is resumed in the
 * background. Otherwise the resources are stored, the waiting UI is shown on the main thread and
 * the request JSON goes to the peer. In both cases the file services are then resumed, and an
 * empty success is returned.
 */
package com.cytebex.fonebackup.ui.fragment

import com.cytebex.fonebackup.db.RecordDao
import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.viewmodel.HomeViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal suspend fun askForSend(fragment: TransferFragment,device: String?,sendJson: String, viewModel: HomeViewModel, dao: RecordDao): DataWrap<String> {
    fragment.apply {
        // 任务状态 3 和 6 视为等待中的任务
        val isWaitTask = taskQueueList.any { it.state == 3 || it.state == 6 }
        LogUtil.e("是否有等待的任务isWaitTask=======$isWaitTask")
        if (isWaitTask) {
            firstFile = false
            // This is not awaited, so the function returns before the resumed task finishes.
            GlobalScope.async {
                waitTaskResume(fragment)
            }
        } else {
            // The !! throws if outgoing, its operand or resources is null.
            receiveResources = outgoing?.operand?.resources!!
            // The connect fragment gets the same resources, so both fragments agree on what is
            // expected.
            mParent?.connectFragment?.receiveResources = outgoing?.operand?.resources!!
            withContext(Dispatchers.Main) {
                showWaitingDialog(fragment, device, viewModel)
            }
            firstFile = true
            LogUtil.i("==写入的命令==device=" + device)
            // 发送消息 list 给 目标设备
            if (device != null) {
                // The iOS message channel only gets the request when a device name was given.
                mParent?.mIOSMessageService?.write(sendJson)
            }
            withContext(Dispatchers.Main) {
                showSendLabel(fragment)
            }
            // tell receiver what to recv
            mService?.write(sendJson)
        }
        mParent?.mIOSFileService?.onResumeTask()
        mFileService?.onResumeTask()
    }
  return DataWrap.success("")
}
