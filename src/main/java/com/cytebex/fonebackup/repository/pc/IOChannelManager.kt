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
     * Keyed by channel instance; open() stores this instance's socket here.
     */
    val opened = mutableMapOf<IOChannelManager, ZMQ.Socket>()

    /**
     * 打开套接字
     */
    fun open() {
        // Every open() creates its own context with one I/O thread.
        val context = ZMQ.context(1)
        val s = context.socket(type)
        if (owner) {
            s?.bind(address)
        } else {
            s?.connect(address)
            // Only connecting sockets set linger: unsent messages are kept up to 500 ms after
            // close.
            s?.linger = 500
        }
        opened[this] = s
    }

    /**
     * 关闭套接字
     */
    fun close(ioChannelManager: IOChannelManager) {
        val s = opened[ioChannelManager]!!
        s.close()
    }

    /**
     * 重新绑定套接字地址
     */
    fun reOpen(ioChannelManager: IOChannelManager) {
        val s = opened[ioChannelManager]!!
        s.close()
        if (ioChannelManager.owner) {
            s.bind(ioChannelManager.address)
        } else {
            s.connect(ioChannelManager.address)
        }
        opened[ioChannelManager] = s
    }

    /**
     * 接收消息（两帧）
     */
    fun recv(ioChannelManager: IOChannelManager): List<ByteArray> {
        val s = opened[ioChannelManager]
        // Reads exactly two frames, blocking on each, so the peer must send a two-frame message.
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
        // The last byte travels as its signed decimal text: [0x10, 0x20, 0x41] sends frame [0x10,
        // 0x20], then "65"; a last byte 0xFF becomes "-1".
        if (msg.size > 1) {
            /** 第一帧发送除最后一个字节外的内容 */
            s.sendMore(msg.dropLast(1).toByteArray())
            /** 第二帧发送最后一个字节的十进制字符串 */
            val end = msg.last().toString().toByteArray()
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
        // ZeroMQ matches subscriptions as byte prefixes, so the subject's default-charset bytes
        // must match the publisher's.
        s?.subscribe(subject.toByteArray(Charset.defaultCharset()))
    }

}
