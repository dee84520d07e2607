package com.cytebex.fonebackup.model

/** A desktop bound to the account with the code of DesktopCodeActivity. */
class BindDeviceEntity(val uniqueDeviceId: String, val deviceName: String)
