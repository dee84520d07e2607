package com.cytebex.fonebackup.model

/**
 * Opcodes of the JSON commands exchanged with the peer phone ({"opcode": value, "operand": ...}).
 */
enum class AMCommandType(val value: Int) {
    AMCommandSendTaskList(10001),
    AMCommandRequestReplay(10002),
    AMCommandSendPauseTask(10003),
    AMCommandSendResumeTask(10004),
    AMCommandReceivePauseTask(10005),
    AMCommandReceiveResumeTask(10006),
    AMCommandReceiveStopTask(10007),
    AMCommandAskForSend(10008),
    AMCommandSendStopTask(10009)
}
