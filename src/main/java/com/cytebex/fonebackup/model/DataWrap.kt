package com.cytebex.fonebackup.model

/**
 * Result wrapper: code 0 is success, anything else a failure described by msg.
 */
class DataWrap<T>(val code: Int = 0, val msg: String? = null, val data: T? = null) {
    companion object {
        fun <T> success(data: T): DataWrap<T> = DataWrap(data = data)
    }
}
