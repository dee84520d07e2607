package com.cytebex.fonebackup.io

import com.cytebex.fonebackup.io.state.ProcessState
import com.cytebex.fonebackup.io.state.State
import com.cytebex.fonebackup.io.state.SuccessState
import com.cytebex.fonebackup.model.Record
import com.google.gson.Gson
import java.io.File
import java.io.OutputStream

/**
 * 文件读取: a FILE frame starts the file its Record names in dir (path set to the local file),
 * DATA frames fill it. listener hears the bytes received so far and the end, with the Record.
 */
class FileReader(private val dir: File, val listener: ((State) -> Unit)? = null) : Function1<ProtocolByte, Unit> {
    private var output: OutputStream? = null
    private var record: Record? = null
    private var received = 0L

    override fun invoke(data: ProtocolByte) {
        when (data.type) {
            ProtocolByte.FILE -> {
                val r = Gson().fromJson(data.string, Record::class.java)
                val file = File(dir.apply { mkdirs() }, File(r.name).name)
                r.path = file.path
                record = r
                received = 0
                output = file.outputStream()
            }
            ProtocolByte.DATA -> {
                output?.write(data.bytes)
                received += data.bytes.size
            }
            else -> return
        }
        val r = record ?: return
        if (received == r.size) {
            output?.close()
            output = null
            listener?.invoke(SuccessState(r))
        } else {
            listener?.invoke(ProcessState(received, r.size, r))
        }
    }
}
