/*
 * Connects to the group owner host on port 9999 as an iOS transfer service. Once connected, states
 * read from the socket are posted to the handler. Text goes out through write, and states passed
 * to onReceiveMessage reach an optional listener.
 */
package com.cytebex.fonebackup.service

import android.content.Intent
import com.cytebex.fonebackup.io.IOSSocketService
import com.cytebex.fonebackup.io.IOSStringWriter
import com.cytebex.fonebackup.io.StringReader
import com.cytebex.fonebackup.io.state.State
import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.utils.LogUtil
import kotlinx.coroutines.async

class IOSMessageService : IosTransferService() {
    var iosMessageListener: ((State) -> Unit)? = null
    override var port: Int? = 9999
    override var host: String? = P2PManager.GROUP_OWNER_HOST
    /**
     * Intents bring no work here; the socket connection alone drives this service.
     */
    override suspend fun onNewTask(intent: Intent) {

    }

    override suspend fun connected(socket: IOSSocketService) {
        // Each state read from the socket is forwarded to the service handler
        socket.stringRead(StringReader { it.sendMessage(mHandler) })
    }

    fun write(content:String){
      // Returns at once while the write runs in a coroutine; if no socket exists yet, the safe
      // call skips it silently.
      async {
          LogUtil.e("============获取Android写入信息========="+content)
          mSocket?.write(IOSStringWriter(content))
      }

    }

    override fun onReceiveMessage(message: State) {
        // States are dropped while no listener is set.
        iosMessageListener?.let { it(message) }

    }
}
