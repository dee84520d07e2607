// Stands in for the iOS app (another program): it joins the phone's iOS services over TCP (JSON commands on port 9999, files on 9998, at the group owner's address) and speaks their framing.
package iospeer

import org.json.JSONArray
import org.json.JSONObject
import java.io.Closeable
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.OutputStream
import java.net.Socket
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

/**
 * The iPhone. A frame is its type and payload length as big-endian ints, then the payload: type 1 is
 * UTF-8 JSON (a command, or the header {"name", "size"} of the file that follows), type 3 a chunk
 * of that file. On joining it tells the phone its name and uid; commands from the phone land in
 * messages, files it sends are saved in dir and land in files.
 */
class IosPeer(host: String, private val dir: File, val name: String = "iPhone", val uid: String = "ios-peer") : Closeable {
    private val message = join(host, MESSAGE_PORT)
    private val file = join(host, FILE_PORT)
    val messages = LinkedBlockingQueue<JSONObject>()
    val files = LinkedBlockingQueue<File>()
    private var output: OutputStream? = null
    private var target: File? = null
    private var left = 0L

    init {
        read(message) { type, bytes -> if (type == STRING) messages.add(JSONObject(String(bytes, Charsets.UTF_8))) }
        read(file) { type, bytes ->
            if (type == STRING) {
                val header = JSONObject(String(bytes, Charsets.UTF_8))
                target = File(dir.apply { mkdirs() }, File(header.getString("name")).name)
                output = target!!.outputStream()
                left = header.getLong("size")
            } else if (type == DATA) {
                output?.write(bytes)
                left -= bytes.size
            }
            if (left == 0L && output != null) {
                output!!.close()
                output = null
                files.add(target!!)
            }
        }
        send(JSONObject().put("deviceName", name).put("uid", uid))
    }

    /** Offers files to the phone (ask-for-send); the phone's answer comes as a reply command. */
    fun offer(vararg offered: File) = send(JSONObject().put("opcode", ASK_FOR_SEND).put("operand", JSONObject()
        .put("count", offered.size).put("size", offered.sumOf { it.length() }).put("accessKey", UUID.randomUUID().toString()).put("uid", uid)
        .put("resources", JSONArray(offered.map {
            JSONObject().put("taskParentId", 0).put("type", 0).put("size", it.length()).put("id", it.name).put("isFinish", false)
                .put("name", it.name).put("recordName", "")
        }))))

    /** Answers the phone's ask-for-send; with ok the phone starts sending. */
    fun reply(ok: Boolean) = send(JSONObject().put("opcode", REPLY).put("operand", JSONObject().put("ok", ok)))

    fun send(json: JSONObject) = write(message) { frame(it, STRING, json.toString().toByteArray(Charsets.UTF_8)) }

    /** Sends f whole: its header, then its bytes in chunks of 64 KB. */
    fun sendFile(f: File) = write(file) { out ->
        frame(out, STRING, JSONObject().put("name", f.name).put("size", f.length()).toString().toByteArray(Charsets.UTF_8))
        f.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                frame(out, DATA, buffer.copyOf(n))
            }
        }
    }

    override fun close() {
        message.close()
        file.close()
    }

    private fun write(socket: Socket, block: (DataOutputStream) -> Unit) = synchronized(socket) {
        val out = DataOutputStream(socket.getOutputStream())
        block(out)
        out.flush()
    }

    private fun frame(out: DataOutputStream, type: Int, payload: ByteArray) {
        out.writeInt(type)
        out.writeInt(payload.size)
        out.write(payload)
    }

    private fun read(socket: Socket, handle: (Int, ByteArray) -> Unit) = thread(isDaemon = true) {
        try {
            val input = DataInputStream(socket.getInputStream().buffered())
            while (true) {
                val type = input.readInt()
                handle(type, ByteArray(input.readInt()).also { input.readFully(it) })
            }
        } catch (e: Exception) {
        }
    }

    companion object {
        const val MESSAGE_PORT = 9999
        const val FILE_PORT = 9998
        const val STRING = 1
        const val DATA = 3
        const val REPLY = 10002
        const val ASK_FOR_SEND = 10008

        /** The phone listens once iOS mode is on; the iPhone retries for up to ten seconds. */
        private fun join(host: String, port: Int): Socket {
            val end = System.currentTimeMillis() + 10_000
            while (true) {
                try {
                    return Socket(host, port)
                } catch (e: Exception) {
                    if (System.currentTimeMillis() > end) throw e
                    Thread.sleep(50)
                }
            }
        }
    }
}
