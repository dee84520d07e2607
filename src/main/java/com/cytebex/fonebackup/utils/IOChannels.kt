/*
 * Holds one ZeroMQ context and a list of endpoints: open() opens the first endpoint, run() starts
 * a background thread that loops until interrupted is set, and shutdown() sets that flag, closes
 * every endpoint in IOEndpointManager.opened and terminates the context.
 */
package com.cytebex.fonebackup.utils

import org.zeromq.SocketType
import org.zeromq.ZMQ

class IOChannels(
    val localId: String,
    val endpoints: List<IOEndpoint>
) {
    // The master context
    val context: ZMQ.Context = ZMQ.context(1)

    var thread: Thread? = null
    @Volatile var interrupted: Boolean = false

    fun open() {
        endpoints[0].open()
    }

    fun run() {
        interrupted = false
        thread = Thread(::thread, "run")
        thread!!.start()
    }

    fun join(timeout: Long?) : Boolean {
        // A null timeout becomes 0, which Thread.join treats as no time limit; the result is true
        // once the thread has ended.
        thread?.join(timeout ?: 0L)
        return !thread!!.isAlive
    }

    fun shutdown() {
        interrupted = true
        // Copied to a list first, since each close() removes its own entry from the map being
        // walked.
        val endpoints = IOEndpointManager.opened.values.toList()
        for (it in endpoints)
            it.close()
        context.term()
    }

    private fun thread() {
        try {
            while (!interrupted) {
            }
        } catch (e: Exception) {
            if (!interrupted)
                println("Exception: ${e.message}")
        }
    }

    private fun initPoll(): ZMQ.Poller {
        val context = ZMQ.context(1)
        val poller = context.poller()
        val types = arrayOf(
            SocketType.REP,
            SocketType.SUB,
            SocketType.PULL,
            SocketType.DEALER,
            SocketType.ROUTER
        )
        // Only endpoints that have a callback and one of the receiving types above are registered
        // for input.
        IOEndpointManager.opened.values
            .filter { it.callback != null && setOf(*types).contains(it.type) }
            .forEach { poller.register(it.socket, ZMQ.Poller.POLLIN) }
        return poller
    }
}
