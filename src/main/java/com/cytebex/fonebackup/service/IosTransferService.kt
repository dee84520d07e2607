/*
 * Base service for the iOS link. onCreate builds an IOSSocketService on port and
 * P2PManager.host(host), lets the subclass attach its reader in connected, and then starts the
 * socket, all in the service's coroutine scope. Start intents go to onNewTask, and onDestroy stops
 * the socket before closing the scope.
 */
package com.cytebex.fonebackup.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.cytebex.fonebackup.io.IOSSocketService
import com.cytebex.fonebackup.io.state.State
import com.cytebex.fonebackup.p2p.P2PManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Base of the iOS services: the iOS app joins this phone's group and dials host:port, where this
 * service listens (P2PManager.host() may replace host). States sent to mHandler reach
 * onReceiveMessage on the main thread.
 */
abstract class IosTransferService : Service(), CoroutineScope {
    private val scope = ServiceScope.of()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    open var port: Int? = null
    open var host: String? = null
    /**
     * Main-looper handler: a State in msg.obj goes to onReceiveMessage; other messages are
     * consumed and ignored.
     */
    protected val mHandler = Handler(Looper.getMainLooper()) { msg ->
        (msg.obj as? State)?.let { onReceiveMessage(it) }
        true
    }
    protected var mSocket: IOSSocketService? = null

    abstract suspend fun onNewTask(intent: Intent)

    abstract suspend fun connected(socket: IOSSocketService)

    open fun onReceiveMessage(message: State) {}

    override fun onBind(intent: Intent?): IBinder = BinderImpl(this)

    override fun onCreate() {
        super.onCreate()
        // When a subclass leaves port null, onCreate returns here, so no socket is made and
        // mSocket stays null.
        val socket = IOSSocketService(javaClass.simpleName, port ?: return, P2PManager.host(host))
        mSocket = socket
        // connected runs first so the subclass's reader is in place before start begins serving.
        launch {
            connected(socket)
            socket.start()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent launches no task.
        if (intent != null) launch { onNewTask(intent) }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        mSocket?.stop()
        scope.close()
        super.onDestroy()
    }
}
