/*
 * Each instance opens one ZeroMQ socket in its own context. When owner is true the socket binds to
 * address; otherwise it connects. open() stores the socket in opened under the instance itself.
 * Every other method takes an IOChannelManager and looks its socket up in this instance's opened
 * map, so the target must have been put there by open() or copied in by reOpen(). send() and
 * recv() exchange two-frame messages. push, publish and subscribe check this instance's type
 * rather than the target's.
 */
package com.cytebex.fonebackup.repository.pc

import org.zeromq.SocketType
import org.zeromq.ZMQ
import java.nio.charset.Charset

class IOChannelManager(
        val name: String,
        val type: SocketType,
        val address: String,
        val owner: Boolean) {

    /**
     * Map from channel to its socket; open() adds only this instance, and reOpen() copies the
     * target's new socket in.
     */
    val opened = mutableMapOf<IOChannelManager, ZMQ.Socket>()

    /** The context of this channel's socket; close() terminates it. */
    private var context: ZMQ.Context? = null

    /**
     * 打开套接字
     */
    fun open() {
        val context = ZMQ.context(1)
        this.context = context
        val s = context.socket(type)
        if (owner) {
            s?.bind(address)
        } else {
            s?.connect(address)
            // Sets linger to 500 ms, so close() waits that long at most for unsent messages; only
            // connecting sockets get it.
            s?.linger = 500
        }
        opened[this] = s
    }

    /**
     * 关闭套接字
     */
    fun close(ioChannelManager: IOChannelManager) {
        // Throws NullPointerException if the channel has no socket in this map.
        val s = opened[ioChannelManager]!!
        s.close()
        ioChannelManager.context?.term()
    }

    /**
     * 重新绑定套接字地址
     */
    fun reOpen(ioChannelManager: IOChannelManager) {
        close(ioChannelManager)
        ioChannelManager.open()
        // open() stored the new socket in the target's own map, so copying it here stops later
        // lookups from returning the closed socket.
        opened[ioChannelManager] = ioChannelManager.opened[ioChannelManager]!!
    }

    /**
     * 接收消息（两帧）
     */
    fun recv(ioChannelManager: IOChannelManager): List<ByteArray> {
        val s = opened[ioChannelManager]
        val msg = mutableListOf(s?.recv() as ByteArray)
        msg.add(s!!.recv() as ByteArray)
        return if (msg.size < 2) {
            listOf(msg[0])
        } else {
            msg
        }
    }

    /**
     * 客户端发送消息
     */
    fun send(msg: ByteArray, ioChannelManager: IOChannelManager) {
        val s = opened[ioChannelManager] ?: throw RuntimeException("The socket is invalid!")
        // The last byte travels as a frame of its own: [0x10, 0x20, 0x41] sends frame [0x10,
        // 0x20], then [0x41], the two frames recv() reads.
        if (msg.size > 1) {
            /** 第一帧发送除最后一个字节外的内容 */
            s.sendMore(msg.dropLast(1).toByteArray())
            /** 第二帧发送最后一个字节 */
            val end = byteArrayOf(msg.last())
            s.send(end)
        } else {
            s.send(msg)
        }
    }

    /**
     * 发送通知
     *
     * 套接字须为ZMQ.PUSH类型
     */
    fun push(msg: ByteArray, ioChannelManager: IOChannelManager) {
        val s = opened[ioChannelManager]
        if(type != SocketType.PUSH) throw RuntimeException("The endpoint socket must be of type ZMQ.PUSH!")
        s?.send(msg)
    }

    /**
     * 发布广播
     */
    fun publish(msg: ByteArray, ioChannelManager: IOChannelManager) {
        val s = opened[ioChannelManager]
        if(type != SocketType.PUB) throw RuntimeException("The endpoint socket must be of type ZMQ.PUB!")
        s?.send(msg)
    }

    /**
     * 订阅通知
     *
     * 套接字须为ZMQ.SUB类型
     */
    fun subscribe(subject: String, ioChannelManager: IOChannelManager) {
        val s = opened[ioChannelManager]
        if(type != SocketType.SUB) throw RuntimeException("The endpoint socket must be of type ZMQ.SUB!")
        s?.subscribe(subject.toByteArray(Charset.defaultCharset()))
    }

}
