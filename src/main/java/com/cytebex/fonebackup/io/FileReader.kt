package com.cytebex.fonebackup.io

import com.cytebex.fonebackup.io.state.ProcessState
import com.cytebex.fonebackup.io.state.State
import com.cytebex.fonebackup.io.state.SuccessState
import com.cytebex.fonebackup.model.Record
import com.google.gson.Gson
import java.io.File
import java.io.OutputStream

/**
 * 文件读取: a record read by TaskRecordReader (a STRING frame) starts the file it names in dir
 * (path set to the local file), DATA frames fill it. listener hears the bytes received so far
 * after every frame and then the end, with the Record.
 */
class FileReader(private val dir: File, val listener: ((State) -> Unit)? = null) : Function1<ProtocolByte, Unit> {
    private var output: OutputStream? = null
    private var record: Record? = null
    private var received = 0L
    private val header = TaskRecordReader {
        val r = Gson().fromJson(it.data as String, Record::class.java)
        val file = File(dir.apply { mkdirs() }, File(r.name).name)
        r.path = file.path
        record = r
        received = 0
        output?.close()
        output = file.outputStream()
    }

    override fun invoke(data: ProtocolByte) {
        when (data.type) {
            ProtocolByte.STRING -> header(data)
            ProtocolByte.DATA -> {
                output?.write(data.bytes)
                received += data.bytes.size
            }
            else -> return
        }
        val r = record ?: return
        listener?.invoke(ProcessState(received, r.size, r))
        if (received == r.size) {
            output?.close()
            output = null
            record = null
            listener?.invoke(SuccessState(r))
        }
    }
}
