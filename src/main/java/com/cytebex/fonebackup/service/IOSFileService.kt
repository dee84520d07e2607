package com.cytebex.fonebackup.service

import android.content.Intent
import com.cytebex.fonebackup.io.IOSSocketService
import com.cytebex.fonebackup.io.state.State
import com.cytebex.fonebackup.p2p.P2PManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 文件服务（iOS）: the files exchanged with the iOS app; every state reaches mFileChangeListener on
 * the main thread.
 */
class IOSFileService : IosTransferService() {
    var mFileChangeListener: ((State) -> Unit)? = null
    override var port: Int? = 9998
    override var host: String? = P2PManager.GROUP_OWNER_HOST

    override suspend fun onNewTask(intent: Intent) {
    }

    override suspend fun connected(socket: IOSSocketService) {
        socket.reader = fileReader(this) { it.sendMessage(mHandler) }
    }

    /** Sends the files of the waiting tasks this phone started. */
    fun onResumeTask() {
        val socket = mSocket ?: return
        launch(Dispatchers.IO) { sendWaitingTasks(this@IOSFileService, socket) { it.sendMessage(mHandler) } }
    }

    override fun onReceiveMessage(message: State) {
        mFileChangeListener?.invoke(message)
    }
}
