package com.cytebex.fonebackup.utils

import java.nio.charset.Charset
import org.zeromq.SocketType
import org.zeromq.ZMQ

class IOEndpoint(
    val name: String,
    val type: SocketType,
    val address: String,
    val owner: Boolean,
    val callback: ((IOEndpoint, ByteArray) -> Unit)? = null
) {

    var socket: ZMQ.Socket? = null

    fun open() {
        val context = ZMQ.context(1)
        socket = context.socket(type)

        if (owner)
            socket?.bind(address)
        else {
            socket?.connect(address)
            // Connected sockets keep unsent messages for at most 500 ms after close.
            socket?.linger = 500
        }

        IOEndpointManager.opened[socket!!] = this
    }

    fun close() {
        IOEndpointManager.opened.remove(socket)
        socket?.close()
    }

    fun port() = address.substring(address.lastIndexOf(':') + 1).toInt()

    /**
     * Reads every frame of a multipart message so none is left for the next read, but returns only
     * the first frame.
     */
    fun recv(): ByteArray {
        val frames = mutableListOf<ByteArray>()
        do {
            val frame = socket?.recv() ?: byteArrayOf()
            frames.add(frame)
        } while(socket?.hasReceiveMore() ?: false)

        return frames[0]
    }

    fun send(msg: ByteArray) {
        socket?.let {
            // Multi-byte messages: all bytes but the last, then the last byte as its decimal text
            if (msg.size > 1) {
                // For {1, 2, 65} this sends the frame {1, 2}, then the text "65".
                it.sendMore(msg.dropLast(1).toByteArray())
                it.send(msg.last().toString().toByteArray())
            } else {
                it.send(msg)
            }
        } ?: throw RuntimeException("The socket is invalid!")
    }

    fun push(msg: ByteArray) {
        if (type != SocketType.PUSH)
            throw RuntimeException("The endpoint socket must be of type ZMQ.PUSH!")

        send(msg)
    }

    fun publish(msg: ByteArray) {
        if (type != SocketType.PUB)
            throw RuntimeException("The endpoint socket must be of type ZMQ.PUB!")

        send(msg)
    }

    fun subscribe(subject: String, callback: ((IOEndpoint, ByteArray) -> Unit)? = null) {
        if (type != SocketType.SUB)
            throw RuntimeException("The endpoint socket must be of type ZMQ.SUB!")

        socket?.subscribe(subject.toByteArray(Charset.defaultCharset()))
    }

    fun request(msg:ByteArray, timeout: Long? = 0): ByteArray {
        if (type != SocketType.REQ)
            throw RuntimeException("The endpoint socket must be of type ZMQ.REQ!")

        send(msg)

        // A null timeout blocks on recv(). Otherwise an empty array is returned if nothing arrives
        // within the timeout in ms.
        return timeout?.let {
            val context = ZMQ.context(1)
            val poller = context.poller()
            poller.register(socket, ZMQ.Poller.POLLIN)
            return if (poller.poll(it) > 0) recv() else byteArrayOf()
        } ?: recv()
    }

    fun handleRecv(msg: ByteArray)
    {
        // A REQ endpoint answers PING with PONG before the callback sees the message.
        if (type == SocketType.REQ && msg.contentEquals("PING".toByteArray(Charset.defaultCharset())))
            send("PONG".toByteArray(Charset.defaultCharset()))
        callback?.invoke(this, msg)
    }
}
