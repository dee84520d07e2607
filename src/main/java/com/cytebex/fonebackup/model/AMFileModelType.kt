package com.cytebex.fonebackup.model

/**
 * Kind of a transferred resource (ReceiveResourcesEntity.type).
 */
enum class AMFileModelType(val value: Int) {
    AMSanbox(0),
    AMAssetImage(1),
    AMMoive(2),
    AMMusic(3),
    AMContact(4)
}
