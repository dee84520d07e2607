package com.cytebex.fonebackup.io

import com.cytebex.fonebackup.io.state.ProcessState
import com.cytebex.fonebackup.io.state.State
import com.cytebex.fonebackup.io.state.SuccessState
import com.cytebex.fonebackup.model.Record
import com.google.gson.Gson
import java.io.File

/**
 * 文件写出: record as JSON through TaskRecordWriter, then the file in DATA frames of up to 64 KB.
 * listener hears the bytes sent so far after every frame and then the end, each state carrying
 * record. Once stopped() is true no further frame goes out.
 */
class FileWriter(
    private val file: File, private val record: Record, private val stopped: () -> Boolean = { false },
    private val listener: ((State) -> Unit)? = null
) : Writer {
    private val size = file.length()
    private val input by lazy { file.inputStream() }
    private val buffer = ByteArray(64 * 1024)
    private var sent = -1L

    override fun hasNext(): Boolean = sent < size && !stopped()

    override fun next(): ProtocolByte {
        val frame = if (sent < 0) {
            sent = 0
            TaskRecordWriter(Gson().toJson(record.apply { size = this@FileWriter.size })).next()
        } else {
            val n = input.read(buffer, 0, minOf(buffer.size.toLong(), size - sent).toInt())
            sent += n
            ProtocolByte(ProtocolByte.DATA, buffer.copyOf(n))
        }
        listener?.invoke(ProcessState(sent, size, record))
        if (sent == size) {
            input.close()
            listener?.invoke(SuccessState(record))
        }
        return frame
    }
}
