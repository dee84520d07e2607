package com.cytebex.fonebackup.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.cytebex.fonebackup.io.SocketService
import com.cytebex.fonebackup.io.state.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 文件服务: the files exchanged with the other Android phone. Progress and the end of every file
 * sent or received reach mFileChangeListener on the main thread.
 */
class FileService : Service() {
    var mFileChangeListener: ((State) -> Unit)? = null
    private val socket = SocketService("FileService", PORT)
    private val handler = Handler(Looper.getMainLooper())

    override fun onBind(intent: Intent?): IBinder = BinderImpl(this)

    override fun onCreate() {
        super.onCreate()
        socket.reader = fileReader(this, ::post)
        socket.start()
    }

    private fun post(state: State) {
        handler.post { mFileChangeListener?.invoke(state) }
    }

    /** Sends the files of the waiting tasks this phone started. */
    fun onResumeTask() {
        GlobalScope.launch(Dispatchers.IO) { sendWaitingTasks(this@FileService, socket, ::post) }
    }

    override fun onDestroy() {
        socket.stop()
        super.onDestroy()
    }

    companion object {
        const val PORT = 8989
    }
}
