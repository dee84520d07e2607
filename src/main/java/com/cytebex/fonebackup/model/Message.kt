package com.cytebex.fonebackup.model

/**
 * Direction of a task row (TaskRecord.from): SELF sent by this phone, OTHER received.
 */
class Message {
    companion object {
        const val SELF = 0
        const val OTHER = 1
    }
}
