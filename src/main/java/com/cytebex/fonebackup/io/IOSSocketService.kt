package com.cytebex.fonebackup.io

import java.net.InetSocketAddress
import java.net.Socket

/**
 * The link to the iOS app: it joins this phone's group and dials the group owner address, so this
 * side always listens, on host:port.
 */
class IOSSocketService(name: String, port: Int, private val host: String?) : SocketService(name, port) {
    override fun ready() = true

    override fun accept(): Socket = listen(host?.let { InetSocketAddress(it, port) } ?: InetSocketAddress(port)).accept()

    fun stringRead(reader: (ProtocolByte) -> Unit) {
        this.reader = reader
    }
}
