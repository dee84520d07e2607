package com.cytebex.fonebackup.model.pcbean

/**
 * Index and Length are plain Ints; nothing here checks sign or range.
 */
data class GetValueRequest(
    val Request: String,
    val Key: String,
    val AssetClass: String,
    val Index: Int,
    val Length: Int
)
