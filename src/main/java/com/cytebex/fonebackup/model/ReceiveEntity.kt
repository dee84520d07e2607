package com.cytebex.fonebackup.model

/**
 * The operand of an ask-for-send command: what the sender offers, and its device id (uid).
 */
data class ReceiveEntity(
    val count: Int,
    val size: Long,
    val accessKey: String,
    val resources: ArrayList<ReceiveResourcesEntity>,
    val uid: String
)
