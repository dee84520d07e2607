package com.cytebex.fonebackup.model

/**
 * The JSON command envelope {"operand": ..., "opcode": AMCommandType value}.
 */
data class OperaReceiveEntity(val operand: ReceiveEntity, val opcode: Int)
