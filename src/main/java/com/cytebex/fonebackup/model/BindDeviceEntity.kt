package com.cytebex.fonebackup.model

class BindDeviceEntity
