/*
 * Pairs total disk capacity with total data available, both held as Long.
 */
package com.cytebex.fonebackup.model.pcbean

data class DiskSpace(
    val TotalDiskCapacity: Long,
    val TotalDataAvailable: Long
)
