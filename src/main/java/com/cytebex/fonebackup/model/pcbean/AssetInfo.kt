/*
 * Holds a single immutable record of a string, an integer and a double.
 */
package com.cytebex.fonebackup.model.pcbean

data class AssetInfo(
    val Field1: String,
    val Field2: Int,
    val Field3: Double
)
