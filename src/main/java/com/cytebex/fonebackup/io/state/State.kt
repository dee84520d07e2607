package com.cytebex.fonebackup.io.state

import android.os.Handler
import com.cytebex.fonebackup.model.Record

/**
 * Transfer/message states reported by the socket services. data carries the payload (a String
 * message or the Record being transferred).
 */
sealed class State(val data: Any? = null) {
    /** Hands this state to the handler's thread as Message.obj. */
    fun sendMessage(handler: Handler?) {
        handler?.obtainMessage(0, this)?.sendToTarget()
    }
}

class SuccessState(data: Any? = null) : State(data)

class FaildState(data: Any? = null) : State(data)

/** process bytes done of total. */
class ProcessState(val process: Long, val total: Long, data: Any? = null) : State(data) {
    fun percentage(): Double = if (total > 0) process * 100.0 / total else 0.0
}

/** The Record a state is about: its data, or the index-th Record when data is a list. */
fun parseFile(state: State, index: Int): Record? = when (val d = state.data) {
    is Record -> d
    is List<*> -> d.getOrNull(index) as? Record
    else -> null
}
