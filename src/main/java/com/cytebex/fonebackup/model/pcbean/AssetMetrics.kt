/*
 * Pairs a Long size with a Long count, compared by value as a data class.
 */
package com.cytebex.fonebackup.model.pcbean

data class AssetMetrics(
    val Size: Long,
    val Count: Long
)
