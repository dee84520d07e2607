/*
 * Exercises the ZeroMQ helpers of the desktop link on loopback ports 56831 and 56832. An endpoint
 * manager pairs a binding REP endpoint with a connecting REQ endpoint, a channel manager pair
 * carries a PUSH to PULL message, and the IOChannels worker is started and shut down. Each test
 * has a 30 s timeout, so a hung socket fails the test instead of blocking it.
 */
package com.cytebex.fonebackup.desktop

import com.cytebex.fonebackup.repository.pc.IOChannelManager
import com.cytebex.fonebackup.utils.IOChannels
import com.cytebex.fonebackup.utils.IOEndpoint
import com.cytebex.fonebackup.utils.IOEndpointManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.zeromq.SocketType

/** The ZeroMQ channel helpers of the desktop link, between two sockets of this machine. */
class ZmqChannelsTest {
    /**
     * JeroMQ runs its I/O and reaper threads under these name prefixes, so comparing the set
     * before and after shows whether closing left any of them running.
     */
    private fun zmqThreads() = Thread.getAllStackTraces().keys.filter { it.isAlive && (it.name.startsWith("iothread") || it.name.startsWith("reaper")) }.toSet()

    @Test(timeout = 30_000)
    fun managerAnswersRequestsThroughCallbacksAndShutsDown() {
        // The REP endpoint binds (true) and its callback answers with the request plus " back";
        // the REQ endpoint connects (false).
        val rep = IOEndpoint("rep", SocketType.REP, "tcp://127.0.0.1:56831", true) { ep, msg -> ep.send(msg + " back".toByteArray()) }
        val req = IOEndpoint("req", SocketType.REQ, "tcp://127.0.0.1:56831", false)
        val manager = IOEndpointManager("me", listOf(rep, req))
        manager.run()
        assertEquals("hello back", String(req.request("hello".toByteArray())))
        manager.shutdown()
        assertTrue(manager.join(5000))
        // After join, opened must be empty, so shutdown must release every endpoint the manager
        // tracked.
        assertTrue(IOEndpointManager.opened.isEmpty())
    }

    @Test(timeout = 30_000)
    fun channelReopensAndCarriesWholeMessagesAndFreesItsThreads() {
        val before = zmqThreads()
        val server = IOChannelManager("server", SocketType.PULL, "tcp://127.0.0.1:56832", true)
        val client = IOChannelManager("client", SocketType.PUSH, "tcp://127.0.0.1:56832", false)
        server.open()
        // Calling reOpen on a channel that is already open must still leave it able to receive.
        server.reOpen(server)
        client.open()
        client.send("payload".toByteArray(), client)
        assertEquals("payload", server.recv(server).joinToString("") { String(it) })
        client.close(client)
        server.close(server)
        // a terminated context's threads may still be returning from run(): give them a moment
        val deadline = System.currentTimeMillis() + 5000
        (zmqThreads() - before).forEach { it.join(maxOf(1, deadline - System.currentTimeMillis())) }
        assertEquals(emptySet<Thread>(), zmqThreads() - before)
    }

    @Test(timeout = 30_000)
    fun channelsWorkerEndsOnShutdown() {
        val channels = IOChannels("me", emptyList())
        channels.run()
        Thread.sleep(300)
        channels.shutdown()
        assertTrue(channels.join(2000))
    }
}
