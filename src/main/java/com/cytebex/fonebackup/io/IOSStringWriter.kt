package com.cytebex.fonebackup.io

/**
 * 字符串写入（iOS）: the same single STRING frame as StringWriter.
 */
class IOSStringWriter(value: String) : Writer by StringWriter(value)
