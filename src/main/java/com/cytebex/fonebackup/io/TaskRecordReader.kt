/*
 * Hands each received task-record frame's string content to the optional listener, wrapped in a
 * success state.
 */
package com.cytebex.fonebackup.io

import com.cytebex.fonebackup.io.state.State
import com.cytebex.fonebackup.io.state.SuccessState

/**
 * 日志记录读取
 */
class TaskRecordReader(val listener: ((State) -> Unit)? = null) :
    Function1<ProtocolByte, Unit> {
    override fun invoke(data: ProtocolByte) {
        // With a null listener, nothing is done and the frame's string is never read.
        listener?.invoke(
            SuccessState(
                data = data.string
            )
        )
    }
}
