package com.cytebex.fonebackup.io

/**
 * 通用数据写出，子类实现不同数据写出
 */
interface Writer : Iterator<ProtocolByte>
