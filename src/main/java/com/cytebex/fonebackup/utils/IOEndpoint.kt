/*
 * Wraps one ZeroMQ socket with its own context, binding when owner is true and connecting
 * otherwise, and lists it in IOEndpointManager.opened from open() until close(). The send helpers
 * check the socket type before sending a single frame. request() can wait on a poller with a
 * timeout, and handleRecv() answers PING with PONG on REQ sockets before passing the message to
 * the callback.
 */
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
    /** The context of this endpoint's socket; close() terminates it. */
    private var context: ZMQ.Context? = null

    fun open() {
        val context = ZMQ.context(1)
        this.context = context
        socket = context.socket(type)

        if (owner)
            socket?.bind(address)
        else {
            socket?.connect(address)
            // Only connecting sockets get a 500 ms linger, which bounds how long close() keeps
            // unsent messages.
            socket?.linger = 500
        }

        IOEndpointManager.opened[socket!!] = this
    }

    fun close() {
        socket?.let { IOEndpointManager.opened.remove(it) }
        socket?.close()
        context?.term()
    }

    fun port() = address.substring(address.lastIndexOf(':') + 1).toInt()

    fun recv(): ByteArray {
        val frames = mutableListOf<ByteArray>()
        // Reads every frame of a multipart message so none is left on the socket, but returns only
        // the first; a null recv becomes an empty array.
        do {
            val frame = socket?.recv() ?: byteArrayOf()
            frames.add(frame)
        } while(socket?.hasReceiveMore() ?: false)

        return frames[0]
    }

    fun send(msg: ByteArray) {
        socket?.let {
            // One frame, which recv() returns whole
            it.send(msg)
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

    fun request(msg:ByteArray, timeout: Long? = null): ByteArray {
        if (type != SocketType.REQ)
            throw RuntimeException("The endpoint socket must be of type ZMQ.REQ!")

        send(msg)

        return timeout?.let {
            val poller = context!!.poller()
            poller.register(socket, ZMQ.Poller.POLLIN)
            val ready = poller.poll(it) > 0
            poller.close()
            // If no input arrives within the timeout, recv() is not called and the reply is an
            // empty array.
            return if (ready) recv() else byteArrayOf()
        } ?: recv()
    }

    fun handleRecv(msg: ByteArray)
    {
        if (type == SocketType.REQ && msg.contentEquals("PING".toByteArray(Charset.defaultCharset())))
            send("PONG".toByteArray(Charset.defaultCharset()))
        callback?.invoke(this, msg)
    }
}
