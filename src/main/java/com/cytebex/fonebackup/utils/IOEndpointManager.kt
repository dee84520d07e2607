package com.cytebex.fonebackup.utils

import org.zeromq.SocketType
import org.zeromq.ZContext
import org.zeromq.ZMQ
import java.util.concurrent.ConcurrentHashMap

class IOEndpointManager(val localId: String, endpoints: List<IOEndpoint>) {
    private val context = ZContext(1)
    private val endpoints = this.open(endpoints)
    private var worker: Thread? = null

    companion object {
        // Shared by every manager; the polling loop compares its size with this manager's endpoint
        // count.
        val opened: MutableMap<ZMQ.Socket, IOEndpoint> = ConcurrentHashMap()
        var debugging = false
    }

    /**
     * Open endpoints list and returns it
     *
     * @param endpoints: List<IOEndpoint>
     */
    fun open(endpoints: List<IOEndpoint>): List<IOEndpoint> {
        endpoints.forEach { it.open() }
        return endpoints
    }

    /**
     * Run manager
     */
    fun run() {
        val thread = Thread {
            thread()
        }
        worker = thread
        thread.start()
    }

    /**
     * Waits while the manager's thread is alive; returns false once a positive timeout has elapsed
     */
    fun join(timeout: Long = 0L): Boolean {
        val time = System.currentTimeMillis()
        val until = time + timeout
        while (worker?.isAlive == true) {
            if (timeout > 0 && System.currentTimeMillis() > until) {
                return false
            }
            Thread.sleep(10)
        }
        return true
    }

    fun shutdown() {
        // Ends the polling thread, so join() returns.
        worker?.interrupt()
        // Closes every endpoint in the shared map, not only this manager's.
        opened.values.forEach { it.close() }
        context.close()
    }

    private fun thread() {
        try {
            while (!Thread.currentThread().isInterrupted) {
                val poller = initPoll()
                // A change in the shared map's size ends this loop, so the poller is rebuilt over
                // the current sockets.
                while (!Thread.currentThread().isInterrupted && opened.size == endpoints.size) {
                    try {
                        // Blocks at most 100 ms, so an interrupt is seen promptly; the poll takes
                        // the interrupt (it answers -1), so it is set again for the loops.
                        if (poller.poll(100) < 0) Thread.currentThread().interrupt()
                        for (i in 0 until poller.size)
                            if (poller.pollin(i)) opened[poller.getSocket(i)]?.let { it.handleRecv(it.recv()) }
                    } catch(e: Exception) {
                        throw e
                    }
                }
                poller.close()
            }
        } catch(e: Exception) {
            // Failures after an interrupt are dropped silently; others are printed.
            if(!Thread.currentThread().isInterrupted) {
                println("Exception: $e")
            }
        }
    }

    /**
     * Init poller over opened endpoints that have a callback and a receiving socket type
     *
     * @return poller
     */
    private fun initPoll(): ZMQ.Poller {
        val poller = context.createPoller(1)
        opened.values.filter { i ->
            i.callback != null && setOf(
                SocketType.REP, SocketType.SUB, SocketType.PULL, SocketType.DEALER, SocketType.ROUTER
            ).contains(i.type)
        }.forEach { poller.register(it.socket, ZMQ.Poller.POLLIN) }
        return poller
    }
}
