/*
 * Yields the string as one protocol frame; hasNext turns false once next has built it.
 */
package com.cytebex.fonebackup.io

/**
 * 字符串写入
 */
class StringWriter(val value: String) :
    Writer {
    var pending = true

    override fun hasNext(): Boolean = pending

    override fun next(): ProtocolByte {
        return ProtocolByte.string(value).apply {
            pending = false
        }
    }
}
