package com.cytebex.fonebackup.io

import java.io.DataInputStream
import java.io.DataOutputStream

/**
 * One frame on a transfer socket: type (4 bytes), payload length (4 bytes, big-endian), payload.
 * STRING is UTF-8 JSON (a command, or the Record of the file that follows), DATA a chunk of a file.
 */
class ProtocolByte(val type: Int, val bytes: ByteArray) {
    val string: String
        get() = String(bytes, Charsets.UTF_8)

    fun write(output: DataOutputStream) {
        output.writeInt(type)
        output.writeInt(bytes.size)
        output.write(bytes)
    }

    companion object {
        const val STRING = 1
        const val DATA = 3

        fun string(value: String) = ProtocolByte(STRING, value.toByteArray(Charsets.UTF_8))

        fun read(input: DataInputStream): ProtocolByte {
            val type = input.readInt()
            return ProtocolByte(type, ByteArray(input.readInt()).also { input.readFully(it) })
        }
    }
}
