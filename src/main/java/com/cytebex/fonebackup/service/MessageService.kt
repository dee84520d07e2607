package com.cytebex.fonebackup.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.cytebex.fonebackup.io.SocketService
import com.cytebex.fonebackup.io.StringReader
import com.cytebex.fonebackup.io.StringWriter
import com.cytebex.fonebackup.io.state.State
import com.cytebex.fonebackup.utils.LogUtil

/**
 * 消息服务: the JSON commands exchanged with the other Android phone. Each command read reaches
 * mMessageListener on the main thread as SuccessState(data = json).
 */
class MessageService : Service() {
    var mMessageListener: ((State) -> Unit)? = null
    private val socket = SocketService("MessageService", PORT)
    private val handler = Handler(Looper.getMainLooper())

    override fun onBind(intent: Intent?): IBinder = BinderImpl(this)

    override fun onCreate() {
        super.onCreate()
        socket.reader = StringReader { state -> handler.post { mMessageListener?.invoke(state) } }
        socket.start()
    }

    /** Sends content; with no link open it is dropped. */
    fun write(content: String) {
        LogUtil.e("============写入信息=========$content")
        socket.write(StringWriter(content))
    }

    override fun onDestroy() {
        socket.stop()
        super.onDestroy()
    }

    companion object {
        const val PORT = 8988
    }
}
