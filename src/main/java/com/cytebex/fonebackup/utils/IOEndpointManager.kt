package com.cytebex.fonebackup.utils

import org.zeromq.SocketType
import org.zeromq.ZContext
import org.zeromq.ZMQ

class IOEndpointManager(val localId: String, endpoints: List<IOEndpoint>) {
    private val context = ZContext(1)
    private val endpoints = this.open(endpoints)

    companion object {
        // Shared by every manager; the polling loop compares its size with this manager's endpoint
        // count.
        val opened = mutableMapOf<ZMQ.Socket, IOEndpoint>()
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
        thread.start()
    }

    /**
     * Waits while the current thread is alive; returns false once a positive timeout has elapsed
     */
    fun join(timeout: Long = 0L): Boolean {
        val time = System.currentTimeMillis()
        val until = time + timeout
        while (Thread.currentThread().isAlive) {
            if (timeout > 0 && System.currentTimeMillis() > until) {
                return false
            }
            Thread.sleep(10)
        }
        return true
    }

    fun shutdown() {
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
                        // Blocks at most 100 ms, so an interrupt is seen promptly.
                        poller.poll(100)
                    } catch(e: Exception) {
                        throw e
                    }
                }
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
        val manger = ZMQ.context(1)
        val poller = manger.poller()
        opened.values.filter { i ->
            i.callback != null && setOf(
                SocketType.REP, SocketType.SUB, SocketType.PULL, SocketType.DEALER, SocketType.ROUTER
            ).contains(i.type)
        }.forEach { poller.register(it.socket, ZMQ.Poller.POLLIN) }
        return poller
    }
}
