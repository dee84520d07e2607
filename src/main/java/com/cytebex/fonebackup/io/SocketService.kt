package com.cytebex.fonebackup.io

import com.cytebex.fonebackup.p2p.P2PManager
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * One framed TCP link to the peer phone. While started it opens the link whenever Wi-Fi Direct is
 * connected: the group owner listens on port, the other phone dials the owner (P2PManager.host()).
 * Frames read go to reader; writers passed to write() are sent in order while the link is open.
 */
open class SocketService(val name: String, val port: Int) {
    var isOpen = false
        private set
    var reader: ((ProtocolByte) -> Unit)? = null
    private val writers = Channel<Writer>(Channel.UNLIMITED)
    private var job: Job? = null
    private var server: ServerSocket? = null
    private var socket: Socket? = null

    protected open fun ready() = P2PManager.isConnected()

    protected open fun accept(): Socket =
        if (P2PManager.isGroupOwner()) listen(InetSocketAddress(port)).accept() else Socket(P2PManager.host(), port)

    protected fun listen(address: InetSocketAddress): ServerSocket =
        server ?: ServerSocket().apply { reuseAddress = true; bind(address) }.also { server = it }

    fun start() {
        if (job != null) return
        job = GlobalScope.launch(Dispatchers.IO) {
            while (isActive) {
                if (ready()) open()
                delay(1000)
            }
        }
    }

    private suspend fun open() {
        try {
            val s = accept()
            socket = s
            isOpen = true
            if (this is IOSSocketService) notifyIosConnected(this) else notifyAndroidConnected(this)
            // Whichever side ends first closes the socket, which ends the other one too.
            coroutineScope {
                launch { try { openRead() } finally { s.close() } }
                try { openWrite() } finally { s.close() }
            }
        } catch (e: Exception) {
            close(e)
        }
    }

    fun handleRead() {
        val input = DataInputStream(BufferedInputStream(socket!!.getInputStream()))
        while (true) {
            val frame = ProtocolByte.read(input)
            reader?.invoke(frame)
        }
    }

    suspend fun handleWrite() {
        val output = DataOutputStream(BufferedOutputStream(socket!!.getOutputStream()))
        for (writer in writers) {
            writer.forEach { it.write(output) }
            output.flush()
        }
    }

    /** Queues writer; with no open link it is dropped. */
    fun write(writer: Writer) {
        if (isOpen) writers.trySend(writer)
    }

    private suspend fun close(e: Exception) {
        val wasOpen = isOpen
        isOpen = false
        socket?.close()
        socket = null
        if (wasOpen) notifyConnectionClosed(e, name)
    }

    fun stop() {
        job?.cancel()
        job = null
        server?.close()
        server = null
        socket?.close()
    }
}
