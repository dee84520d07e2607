package com.cytebex.fonebackup.model

/**
 * Envelope of every member-server answer: {"code": 0, "msg": "...", "data": ...}.
 */
class BaseResponseEntity<T>(val code: Int, val msg: String?, val data: T)
